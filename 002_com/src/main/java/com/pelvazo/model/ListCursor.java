package com.pelvazo.model;

/**
 * Paging state for a list; selected is -1 while nothing is selected.
 */
public final class ListCursor
{
	//current page 0 based
	public int page = 0;
	//size of each page
	public int pageSize = 0;
	//total # of items
	public int count = 0;
	//index of selected item
	public int selected = -1;
	//items on the page
	public Object[][] rows;
}
