/*
 * A value object for button geometry: overall width and height, the size of one cell, and the
 * column and row counts. equals, hashCode and toString all cover the same six fields, so two
 * instances with equal numbers match as map or set keys.
 */
package app.ui;

public final class ButtonSizeInfo {
    public int width;
    public int height;
    public int singleSizeWidth;
    public final int columnCount;
    public int singleSizeHeight;
    public final int rowCount;
    
    public ButtonSizeInfo(){
        // The chained assignment sets every field to 1, so a new instance never reports a zero
        // size. The final counts get no other value in this constructor.
        this.width = this.height = this.singleSizeWidth = this.columnCount = this.singleSizeHeight = this.rowCount = 1;
    }
    
    public final int minSide() {
        // Returns the shorter side, or the width when both are equal. For example, width 300 and
        // height 200 gives 200.
        return (this.width > this.height) ? this.height : this.width;
    }

    public final boolean equals(Object other) {
        boolean ret = true;
        // The same reference counts as equal at once. Any object that is not a ButtonSizeInfo,
        // including null, is unequal.
        if (this != other){
            if (other instanceof ButtonSizeInfo){
                ButtonSizeInfo o = (ButtonSizeInfo)other;
                if (this.width != o.width){
                    ret = false;
                } else if (this.height != o.height){
                    ret = false;
                } else if (this.singleSizeWidth != o.singleSizeWidth){
                    ret = false;
                } else if (this.columnCount != o.columnCount){
                    ret = false;
                } else if (this.singleSizeHeight != o.singleSizeHeight){
                    ret = false;
                } else if (this.rowCount != o.rowCount){
                    ret = false;
                }
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public final int hashCode() {
        // Builds a base-31 polynomial over the fields in the same order equals compares them, and
        // int overflow simply wraps. A new instance with all fields 1 gives 32, then 993, 30784,
        // 954305 and finally 29583456.
        return ((((this.width * 31 + this.height) * 31 + this.singleSizeWidth) * 31 + this.columnCount) * 31 + this.singleSizeHeight) * 31 + this.rowCount;
    }

    public final String toString() {
        return (new StringBuilder("ButtonSizeInfo(width=")).append(this.width).append(", height=").append(this.height).append(", singleSizeWidth=").append(this.singleSizeWidth)
                .append(", columnCount=").append(this.columnCount).append(", singleSizeHeight=").append(this.singleSizeHeight).append(", rowCount=").append(this.rowCount).append(")").toString();
    }
}
