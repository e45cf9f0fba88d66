/*
 * Holds one detail picture row: its own id, a testgoodsId value, the picture String and a miaoshu
 * String. Unlike GoodsImgEntity, it carries ids as well as the picture.
 */
package com.dalvifen.cxh.cxh.entity;

public class TestGoodsImgEntity {
    /**
     * Both ids are ints, so an unset id reads 0 and cannot be told apart from a stored 0.
     */
    private int testgoodsdetailspicId;

    private int testgoodsId;

    private String testgoodsdetailspic;

    private String miaoshu;

    public String getTestgoodsdetailspic() {
        return testgoodsdetailspic;
    }

    public void setTestgoodsdetailspic(String testgoodsdetailspic) {
        this.testgoodsdetailspic = testgoodsdetailspic;
    }

    public int getTestgoodsdetailspicId() {
        return testgoodsdetailspicId;
    }

    public void setTestgoodsdetailspicId(int testgoodsdetailspicId) {
        this.testgoodsdetailspicId = testgoodsdetailspicId;
    }

    public int getTestgoodsId() {
        return testgoodsId;
    }

    public void setTestgoodsId(int testgoodsId) {
        this.testgoodsId = testgoodsId;
    }

    public String getMiaoshu() {
        return miaoshu;
    }

    public void setMiaoshu(String miaoshu) {
        this.miaoshu = miaoshu;
    }
}
