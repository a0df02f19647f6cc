/*
 * Holds the seven strings describing one search result. They are set once by the constructor and
 * exposed through getters.
 */
package com.cloud.share;

public class Search {
    private String number;
    private String download;
    private String fid;
    private String details;
    private String type;
    private String image;
	private String keyword;
    /**
     * The parameter order is number, download, fid, type, image, details, keyword. This differs
     * from P1's constructor for the matching fields, so arguments cannot be carried between the
     * two calls unchanged.
     */
    public Search(String number, String download, String fid, String type, String image, String details,String keyword) {
        this.number = number;
        this.download = download;
        this.fid = fid;
        this.type = type;
        this.image = image;
        this.details = details;
		this.keyword = keyword;
    }
	/**
	 * Returns the keyword given to the constructor; note the capital W in the getter name.
	 */
	public String getKeyWord() {
        return this.keyword;
    }
    public String getNumber() {
        return this.number;
    }
    public String getDownload() {
        return this.download;
    }
	public String getFid() {
        return this.fid;
    }
    public String getDetails() {
        return this.details;
    }

    public String getType() {
        return this.type;
    }
    public String getImage() {
        return this.image;
    }
}
