/*
 * Data holder for a set of stock groups: a list-level id and name plus GroupInfo records, each
 * with timestamps, an order value, a note and its list of stock codes. GroupInfo adds a membership
 * test and a comma-joined form of the codes; everything else is plain get and set.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.group;

import java.util.List;

public class GroupList {
    private int id;
    private String name;
    private List<GroupInfo> groups;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GroupInfo> getGroups() {
        return this.groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    /**
     * The management screen keys groups by createTime, not id: it passes createTime as the group
     * id for renaming and stores it as the selected group.
     */
    public static class GroupInfo {
        private int id;
        private long createTime;
        private String name;
        private long updateTime;
        private int order;
        private List<String> stockCodes;
        private String note;

        public int getId() {
            return this.id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getCreateTime() {
            return this.createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getUpdateTime() {
            return this.updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public int getOrder() {
            return this.order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public List<String> getStockCodes() {
            return this.stockCodes;
        }

        public void setStockCodes(List<String> stockCodes) {
            this.stockCodes = stockCodes;
        }

        public String getNote() {
            return this.note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public boolean containsStock(String stockCode) {
            // A null or empty code list counts as not containing the code instead of throwing;
            // otherwise matching uses the list's equals-based contains.
            if (stockCodes == null || stockCodes.isEmpty()) return false;
            return stockCodes.contains(stockCode);
        }

        /**
         * Joins the codes with commas and no trailing separator, e.g. ["A", "B", "C"] gives
         * "A,B,C"; a null or empty list gives an empty result.
         */
        public String joinStockCodes() {
            StringBuilder builder = new StringBuilder();
            if (stockCodes != null) {
                for (int i = 0; i < stockCodes.size(); i++) {
                    builder.append(stockCodes.get(i));
                    if (i != stockCodes.size() - 1) {
                        builder.append(",");
                    }
                }
            }
            return builder.toString();
        }
    }
}
