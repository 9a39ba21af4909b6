/*
 * Wraps one filter entry with a row kind and a selection flag, so a single list can mix title rows
 * with option rows. Instances come only from the nested Builder, because the constructor is
 * private. The Builder creates its bean once in its constructor, and each Builder setter writes
 * straight into that bean. build() then hands back that same instance rather than a copy.
 */
package com.quarivio.client.shaishufang.mall.entity;

public class MallFilterAdapterBean {
    /**
     * The four TYPE_ constants are the values expected in type: titles (1, 2) and entries (3, 4)
     * come as sort and category pairs.
     */
    public static final int TYPE_SORT_TITLE = 1;
    public static final int TYPE_CATEGORY_TITLE = 2;
    public static final int TYPE_SORT = 3;
    public static final int TYPE_CATEGORY = 4;

    private MallHomeInfo.FilterBean filterBean;//过滤bean
    /**
     * Holds one of the TYPE_ constants; if the Builder never calls setItemType it stays 0, which
     * matches none of them.
     */
    private int type;//类型
    private boolean isSelected;//是否选中

    private MallFilterAdapterBean() {
    }

    public MallHomeInfo.FilterBean getFilterBean() {
        return filterBean;
    }

    public void setFilterBean(MallHomeInfo.FilterBean filterBean) {
        this.filterBean = filterBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public static class Builder {
        private MallFilterAdapterBean bean;

        public Builder() {
            bean = new MallFilterAdapterBean();
        }

        public Builder setItemType(int type) {
            bean.setType(type);
            return this;
        }

        public Builder setFilterBean(MallHomeInfo.FilterBean filterBean) {
            bean.setFilterBean(filterBean);
            return this;
        }

        public Builder setSelected(boolean isSelected) {
            bean.setSelected(isSelected);
            return this;
        }

        public MallFilterAdapterBean build() {
            return bean;
        }
    }
}
