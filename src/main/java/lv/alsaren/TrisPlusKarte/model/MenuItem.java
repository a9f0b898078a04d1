package lv.alsaren.TrisPlusKarte.model;

/**
 * A side menu row: type picks the row layout, icon is a resource id or "".
 */
public class MenuItem {

	private int type;
	private int id;
	private String title;
	private Object icon;
	private String color;

	public MenuItem(int type, int id, String title, Object icon, String color)
	{
		this.type = type;
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.color = color;
	}

	public int getType()
	{
		return type;
	}

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public Object getIcon()
	{
		return icon;
	}

	public String getColor()
	{
		return color;
	}
}
