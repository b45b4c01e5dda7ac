/*
 * Stand-in for the ad SDK's request, so that the app builds and runs without the ad service.
 * It carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
