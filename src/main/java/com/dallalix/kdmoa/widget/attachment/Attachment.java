/*
 * Holds one attachment's url, name, extension and primary key, plus public upload-state fields,
 * and sorts it into a TYPE_* category. The category is worked out lazily. getType first tries the
 * extension, then the name, and getName falls back to the last segment of the url. Once a nonzero
 * type is found it stays in the field, so later changes to ext or url do not reclassify it.
 * toString delegates to Util4Json.toJson.
 */
package com.dallalix.kdmoa.widget.attachment;

import com.seldavel.util.Util4Json;

/**
 * 业务消息结构Attachment
 * <p/>
 */
public class Attachment {
    /**
     * Values for resultUpload. The choose activity marks entries whose url starts with http as
     * HAS_UPLOAD_SUCCESS, the first local entry as NOW_UPLOAD and later local entries as
     * NO_UPLOAD.
     */
    public static final int NO_UPLOAD = -1;
    public static final int HAS_UPLOAD_FAIL = 0;
    public static final int HAS_UPLOAD_SUCCESS = 1;
    public static final int NOW_UPLOAD = 2;


    /**
     * Values for statusUpload, kept separate from the resultUpload values above; the numbering
     * skips 4.
     */
    public static final int UPLOAD_NONE = 0;
    public static final int UPLOAD_ING = 1;
    public static final int UPLOAD_DONE = 2;
    public static final int UPLOAD_ERROR = 3;
    public static final int UPLOAD_WAIT = 5;


    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_WORD = 2;
    public static final int TYPE_PPT = 3;
    public static final int TYPE_EXCEL = 4;
    public static final int TYPE_TXT = 5;
    public static final int TYPE_PDF = 6;
    public static final int TYPE_ZIP = 7;
    public static final int TYPE_UNKNOW = 8;
    public int statusUpload = UPLOAD_NONE;
    public int uploadingPercent = 100;
    public int resultUpload = NO_UPLOAD;


    private String sizeNote;
    private String cacheUrl;


    /**
     * URL地址：
     * 文件：path
     * 网路图片：http
     * 其它，业务层定义
     */
    private String url;
    private String pk;
    /**
     * 0 is not a TYPE_* constant and means the type is not yet resolved; getType and setExt only
     * derive a type while it is still 0.
     */
    private int type;
    /**
     * 文件类型
     */
    private String ext;
    /**
     * 文件名称
     */
    private String name;



    public Attachment() {

    }

    public Attachment(String url) {
        this.url = url;

    }

    /**
     * 绑定的地址
     *
     * @return
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        if (type == 0) {
            type = getTypeByExt(getExt());
        }
        // Reached when ext is null, empty or unmatched; the name comes from getName, so with no
        // explicit name the url decides, e.g. /sdcard/a/Photo.JPG gives TYPE_IMAGE.
        if (type == 0 && getName() != null) {
            type = getTypeByName(getName());
        }
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getName() {
        // An explicit name wins; otherwise it is derived from the url on every call, and it stays
        // null when the url is null.
        return name == null ? getName(getUrl()) : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getCacheUrl() {
        return cacheUrl;
    }

    public void setCacheUrl(String cacheUrl) {
        this.cacheUrl = cacheUrl;
    }

    public String getSizeNote() {
        return sizeNote;
    }

    public void setSizeNote(String sizeNote) {
        this.sizeNote = sizeNote;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
        // Setting ext after a type is already known leaves that type unchanged.
        if (type == 0) {
            type = getTypeByExt(ext);
        }
    }


    /**
     * 根据地址获取文件名称，带扩展
     *
     * @param url
     * @return
     */
    public static String getName(String url) {
        if (url == null) {
            return null;
        }
        // Backslashes become slashes first so Windows-style paths split too: C:\docs\plan.pdf
        // yields plan.pdf. String.split drops trailing empty strings, so a path ending in a slash
        // returns the folder's own name.
        String[] data = url.replace("\\", "/").split("/");
        return data[data.length - 1];
    }

    private int getTypeByExt(String ext) {
        // A null or empty extension yields 0 so that getType goes on to try the name.
        if (ext == null || ext.equals("")) {
            return 0;
        }
        return getTypeByName(ext);
    }

    public int getTypeByName(String name) {
        // Only the text after the last dot counts, lower-cased: report.final.DOCX gives docx and
        // TYPE_WORD. A string with no dot is compared whole, so a bare extension such as png
        // works, while readme gives TYPE_UNKNOW.
        String[] data = name.split("\\.");
        name = data[data.length - 1].toLowerCase();
        if (name.equals("jpg") || name.equals("jpeg") || name.equals("png") || name.equals("gif") || name.equals("bmp")) {
            return TYPE_IMAGE;
        }
        if (name.equals("doc") || name.equals("docx")) {
            return TYPE_WORD;
        }
        if (name.equals("ppt") || name.equals("pptx")) {
            return TYPE_PPT;
        }
        if (name.equals("xls") || name.equals("xlsx")) {
            return TYPE_EXCEL;
        }
        if (name.equals("txt")) {
            return TYPE_TXT;
        }
        if (name.equals("pdf")) {
            return TYPE_PDF;
        }
        if (name.equals("zip") || name.equals("rar") || name.equals("7z")) {
            return TYPE_ZIP;
        }
        return TYPE_UNKNOW;
    }

    @Override
    public String toString() {
        return Util4Json.toJson(this);
    }

}
