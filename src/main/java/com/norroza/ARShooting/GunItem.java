/*
 * Holds one gun-list row, the image resource id and the label, which GunListAdapter reads. It also
 * keeps a reference to GunSelect.
 */
package com.norroza.ARShooting;

public final class GunItem {
	private int imageResId;
    private String label;
    private GunSelect gunSelect;
    
    public GunItem(GunSelect gunSelect,int imageResId,String label){
    	this.gunSelect = gunSelect;
        this.imageResId = imageResId;
        this.label = label;
    }    
 
    public final int getImageResId() {
		return imageResId;
	}

	public final String getLabel() {
		return label;
	}
	
}
