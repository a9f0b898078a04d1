/*
 * Holds one news article: a numeric id plus title, image, content, category, author username, link
 * and publication date, all as strings. Every field has a matching getter and setter with no
 * validation, and no field is derived from another.
 */
package lv.alsaren.TrisPlusKarte.model;

public class NewsItem
{

	private Integer item_id;
	private String item_title;
	private String item_image;
	private String item_content;
	private String item_category;
	private String item_author_username;
	private String item_link;
	/**
	 * The publication date is kept as unparsed text; any date handling is left to callers.
	 */
	private String item_pub_date;
	
	/**
	 * Takes eight positional arguments, seven of them Strings, so a wrong order compiles but puts
	 * values in the wrong fields. The order is id, title, image, content, category, author, link,
	 * date.
	 */
	public NewsItem( Integer item_id,  String item_title,  String item_image,  String item_content,  String item_category,  String item_author_username,  String item_link,  String item_pub_date)
	{
		this.item_id = item_id;
		this.item_title= item_title;
		this.item_image= item_image;
		this.item_content = item_content;
		this.item_category = item_category;
		this.item_author_username = item_author_username;
		this.item_link = item_link;
		this.item_pub_date = item_pub_date;
	}
	
	public String getItem_content() {
		return item_content;
	}
	public void setItem_content(String item_content) {
		this.item_content = item_content;
	}
	
	public String getItem_category() {
		return item_category;
	}
	public void setItem_category(String item_category) {
		this.item_category= item_category;
	}
	
	public String getItem_author_username() {
		return item_author_username;
	}
	public void setItem_author_username(String item_author_username) {
		this.item_author_username= item_author_username;
	}
	
	public String getItem_link() {
		return item_link;
	}
	public void setItem_link(String item_link) {
		this.item_link = item_link;
	}
	
	public String getItem_title() {
		return item_title;
	}
	public void setItem_title(String item_title) {
		this.item_title = item_title;
	}
	
	public String getItem_image() {
		return item_image;
	}
	public void setItem_image(String item_image) {
		this.item_image= item_image;
	}
	
	public String getItem_pub_date() {
		return item_pub_date;
	}
	public void setItem_pub_date(String item_pub_date) {
		this.item_pub_date = item_pub_date;
	}
	
	public Integer getItem_id() {
		return item_id;
	}
	public void setItem_id(Integer item_id) {
		this.item_id = item_id;
	}
}
