/*
 * Holds the six strings of one item shown by P1Adapter. The values are set only by the constructor
 * and read through getters.
 */
package com.cloud.share;

public class P1 {
    private String number;
    private String download;
    private String details;
    private String image;
    private String type;
    private String fid;
    /**
     * The parameter order (number, download, fid, details, type, image) differs from the field
     * order, so callers must pass fid third and details fourth.
     */
    public P1(String number, String download, String fid, String details, String type, String image) {
        this.number = number;
        this.download = download;
        this.fid = fid;
        this.details =details;
        this.type = type;
        this.image = image;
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
