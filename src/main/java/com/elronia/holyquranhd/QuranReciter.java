/*
 * Plain public-field holder for a reciter's id, name, description and icon, filled by its only
 * constructor.
 */
package com.elronia.holyquranhd;

public class QuranReciter {
	public int id;
    public String name;
    public String description;
    public int icon;
	
    public QuranReciter(int id,String name,String description,int icon)
    {
    this.id = id;
    this.name = name;
    this.icon = icon;
    this.description = description;
    }
}
