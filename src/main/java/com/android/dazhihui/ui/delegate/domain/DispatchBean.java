package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * One entry of the dispatch JSON: the quote servers (dddz, or xdddz for builds that use those),
 * the feedback page, the splash pictures, a notice and the upgrade tip.
 */
public class DispatchBean {
    private List<DisPatchAdd> dddz;
    private List<DisPatchAdd> xdddz;
    private String feedbackurl;
    private StartImg startimg;
    private Notice notice;
    private Tip tip;

    public List<DisPatchAdd> getDddz() {
        return dddz;
    }

    public void setDddz(List<DisPatchAdd> dddz) {
        this.dddz = dddz;
    }

    public List<DisPatchAdd> getXdddz() {
        return xdddz;
    }

    public void setXdddz(List<DisPatchAdd> xdddz) {
        this.xdddz = xdddz;
    }

    public String getFeedbackurl() {
        return feedbackurl;
    }

    public void setFeedbackurl(String feedbackurl) {
        this.feedbackurl = feedbackurl;
    }

    public StartImg getStartimg() {
        return startimg;
    }

    public void setStartimg(StartImg startimg) {
        this.startimg = startimg;
    }

    public Notice getNotice() {
        return notice;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public Tip getTip() {
        return tip;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }

    /** A quote server: address, port and the name shown for it. */
    public static class DisPatchAdd {
        private String dspip;
        private String dspport;
        private String dspname;

        public String getDspip() {
            return dspip;
        }

        public String getDspport() {
            return dspport;
        }

        public String getDspname() {
            return dspname;
        }
    }

    /** A notice; popup 1 with type 1 or 2 shows it as a page at url once a day. */
    public static class Notice {
        private int popup;
        private String url;
        private int type;
        private int id;
        private String title;
        /** Publication time, "yyyy-MM-dd ..." (the home marquee keeps the day's notices). */
        private String otime;

        public String getTitle() {
            return title;
        }

        public String getOtime() {
            return otime;
        }

        public int getPopup() {
            return popup;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public int getId() {
            return id;
        }
    }

    public static class Tip {
        private UpdateAndroidMsg android;

        public UpdateAndroidMsg getAndroid() {
            return android;
        }
    }

    /**
     * The upgrade offer: ts 1 allows it, sjbb is the new version, sjnr its text, xzdz the download,
     * stime/etime the window ("yyyy-MM-dd HH:mm:ss"), qz 1 forces it, xysjbb the versions it applies to.
     */
    public static class UpdateAndroidMsg {
        private int ts;
        private String sjbb;
        private String sjnr;
        private String xzdz;
        private String stime;
        private String etime;
        private int qz;
        private String xysjbb;

        public int getTs() {
            return ts;
        }

        public String getSjbb() {
            return sjbb;
        }

        public String getSjnr() {
            return sjnr;
        }

        public String getXzdz() {
            return xzdz;
        }

        public String getStime() {
            return stime;
        }

        public String getEtime() {
            return etime;
        }

        public int getQz() {
            return qz;
        }

        public String getXysjbb() {
            return xysjbb;
        }
    }

    public static class StartImg {
        private List<StartData> data;

        public List<StartData> getData() {
            return data;
        }
    }

    public static class StartData {
        private List<ImgBean> quanshang;

        public List<ImgBean> getQuanshang() {
            return quanshang;
        }
    }

    /** A splash picture: plat lists the platforms (1 = Android), pi its size "W*H", vs its version. */
    public static class ImgBean {
        private List<Integer> plat;
        private String pi;
        private String vs;
        private String url;
        private String showtime;
        private String adlink;

        public List<Integer> getPlat() {
            return plat;
        }

        public String getPi() {
            return pi;
        }

        public String getVs() {
            return vs;
        }

        public String getUrl() {
            return url;
        }

        public String getShowtime() {
            return showtime;
        }

        public String getAdlink() {
            return adlink;
        }
    }
}
