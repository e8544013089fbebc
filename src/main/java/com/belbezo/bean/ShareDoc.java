/*
 * Holds one room file's description and its paging state as plain fields with getters and setters.
 * clone gives a field-by-field copy, and since every field is a primitive or a String, setting a
 * field on the copy leaves the original unchanged. The three paging fields start at 1, while every
 * other number starts at 0 and every string at null.
 */
package com.belbezo.bean;

/**
 * A document or media file of the room, with the page it shows. fileid 0 is the blank board;
 * type 1 marks the room's default document.
 */
public class ShareDoc implements Cloneable {

    private long fileid;
    private String filename;
    private String filetype;
    /**
     * Starts at 1, so a document whose paging is never set reads as a single page.
     */
    private int pagenum = 1;
    /**
     * Starts at the first page; no setter here bounds it, so keeping it within 1 to pagenum is up
     * to the callers.
     */
    private int currentPage = 1;
    private int pptstep;
    private int steptotal;
    /**
     * Starts at 1, while pptstep and steptotal start at 0.
     */
    private int pptslide = 1;
    private String swfpath;
    private String downloadpath;
    private long size;
    private int status;
    private int fileprop;
    private int filecategory;
    private int type;
    private boolean isMedia;
    private boolean isDynamicPPT;
    private boolean isGeneralFile;
    private boolean isH5Docment;
    private String baseurl;
    private String preloadingzip;
    private String cospdfpath;

    /**
     * The covariant return type spares callers a cast.
     */
    @Override
    public ShareDoc clone() {
        try {
            // Object.clone builds the copy without running a constructor, so the field
            // initializers are not rerun and the copy holds exactly what the source held.
            return (ShareDoc) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable. The AssertionError keeps
            // the checked exception out of the signature and still fails loudly if that ever
            // changes.
            throw new AssertionError(e);
        }
    }

    public long getFileid() {
        return fileid;
    }

    public void setFileid(long fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPptstep() {
        return pptstep;
    }

    public void setPptstep(int pptstep) {
        this.pptstep = pptstep;
    }

    public int getSteptotal() {
        return steptotal;
    }

    public void setSteptotal(int steptotal) {
        this.steptotal = steptotal;
    }

    public int getPptslide() {
        return pptslide;
    }

    public void setPptslide(int pptslide) {
        this.pptslide = pptslide;
    }

    public String getSwfpath() {
        return swfpath;
    }

    public void setSwfpath(String swfpath) {
        this.swfpath = swfpath;
    }

    public void setDownloadpath(String downloadpath) {
        this.downloadpath = downloadpath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFileprop() {
        return fileprop;
    }

    public void setFileprop(int fileprop) {
        this.fileprop = fileprop;
    }

    public int getFilecategory() {
        return filecategory;
    }

    public void setFilecategory(int filecategory) {
        this.filecategory = filecategory;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public void setMedia(boolean media) {
        isMedia = media;
    }

    public boolean isDynamicPPT() {
        return isDynamicPPT;
    }

    public void setDynamicPPT(boolean dynamicPPT) {
        isDynamicPPT = dynamicPPT;
    }

    public boolean isGeneralFile() {
        return isGeneralFile;
    }

    public void setGeneralFile(boolean generalFile) {
        isGeneralFile = generalFile;
    }

    public boolean isH5Docment() {
        return isH5Docment;
    }

    public void setH5Docment(boolean h5Docment) {
        isH5Docment = h5Docment;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public void setBaseurl(String baseurl) {
        this.baseurl = baseurl;
    }

    public String getPreloadingzip() {
        return preloadingzip;
    }

    public void setPreloadingzip(String preloadingzip) {
        this.preloadingzip = preloadingzip;
    }

    public String getCospdfpath() {
        return cospdfpath;
    }

    public void setCospdfpath(String cospdfpath) {
        this.cospdfpath = cospdfpath;
    }
}
