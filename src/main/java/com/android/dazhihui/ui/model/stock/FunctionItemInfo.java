package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.dragexpandgrid.model.DragExpandItem;

import java.util.ArrayList;

/**
 * One entry of the function grid: an item of the home config's "columnMap" (funname, funid,
 * imgurl, sgamer, linkurl, linktype, compversion), also stored as JSON under the "USER_SELF_DATE"
 * preference as the user's own function list.
 */
public class FunctionItemInfo {
    /** The function's name as the grid shows it. */
    private String funname;
    /** The function id: a native function number, or an H5 id when linktype is "BS". */
    private String funid;
    /** Icon address, or a drawable name when sgamer is "-1". */
    private String imgurl;
    /** "-1" marks a local icon (imgurl names a drawable); some functions carry a second URL here. */
    private String sgamer;
    private String linkurl;
    /** "BS" opens linkurl in the browser; other types open the native function funid. */
    private String linktype;
    private String compversion;
    /** The grid's own "更多" entry, not a configured function. */
    private boolean more;
    /** The function is in the user's own list. */
    private boolean selfSelect;
    /** The server marks the function as new. */
    private boolean isNew;
    /** Whether the user may take the item out of "my functions". */
    private boolean removable = true;

    public FunctionItemInfo() {
    }

    /**
     * A grid entry made by the app itself (the "更多" entry): its name, icon, position and
     * children; the grid draws the icon of a more entry itself.
     */
    public FunctionItemInfo(String funname, int iconRes, int position, ArrayList<DragExpandItem> children, boolean more) {
        this.funname = funname;
        this.more = more;
    }

    public String getFunname() {
        return funname;
    }

    public void setFunname(String funname) {
        this.funname = funname;
    }

    public String getFunid() {
        return funid;
    }

    public void setFunid(String funid) {
        this.funid = funid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getSgamer() {
        return sgamer;
    }

    public void setSgamer(String sgamer) {
        this.sgamer = sgamer;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getLinktype() {
        return linktype;
    }

    public void setLinktype(String linktype) {
        this.linktype = linktype;
    }

    public String getCompversion() {
        return compversion;
    }

    public void setCompversion(String compversion) {
        this.compversion = compversion;
    }

    public boolean isMore() {
        return more;
    }

    public boolean getSelfSelect() {
        return selfSelect;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
