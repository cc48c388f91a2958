/*
 * Holds one date-labelled summary row decoded by Gson from the keys "Date", "Reg", "OT", "DT" and
 * "Total" into one string and four nullable Double values. Nothing here derives the total from the
 * other numbers; each value is whatever the JSON supplied. equals, hashCode and toString cover the
 * same five fields in the same order, so a new field must go into all three.
 */
package com.velvotia.serveturelibrary.model.peoplenet;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a particular InlineResponse2003Summary.
 */
public class InlineResponse2003Summary {

    // region Fields

    @SerializedName("Date")
    private String dateDesc = null;

    @SerializedName("Reg")
    private Double reg = null;

    /**
     * The field keeps the key's upper-case spelling, and the getter and setter follow it as getOT
     * and setOT; DT below is named the same way.
     */
    @SerializedName("OT")
    private Double OT = null;

    @SerializedName("DT")
    private Double DT = null;

    @SerializedName("Total")
    private Double total = null;

    // endregion

    // region Getters & Setters

    /**
     * Get the Date.
     *
     * @return dateDesc
     **/
    public String getDateDesc() {
        return dateDesc;
    }

    public void setDateDesc(String dateDesc) {
        this.dateDesc = dateDesc;
    }

    /**
     * Get the reg.
     *
     * @return reg
     **/

    public Double getReg() {
        // A missing key gives null here, as it does for getOT, getDT and getTotal.
        return reg;
    }

    public void setReg(Double reg) {
        this.reg = reg;
    }

    /**
     * Get the OT.
     *
     * @return OT
     **/
    public Double getOT() {
        return OT;
    }

    public void setOT(Double OT) {
        this.OT = OT;
    }

    /**
     * Get the DT.
     *
     * @return DT
     **/
    public Double getDT() {
        return DT;
    }

    public void setDT(Double DT) {
        this.DT = DT;
    }

    /**
     * Get the total.
     *
     * @return total
     **/
    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * Two summaries are equal only when they are of exactly the same class and all five fields
     * match, with null matching only null.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        boolean out_;

        if (this == o) {
            out_ = true;
        }
        else
        if (o == null || getClass() != o.getClass()) {
            out_ = false;
        } else {
            InlineResponse2003Summary inlineResponse2003Summary = (InlineResponse2003Summary) o;

            // The && chain stops at the first field that differs, so later fields are not compared
            // once a mismatch is found.
            out_ = (this.dateDesc == null ? inlineResponse2003Summary.dateDesc == null : this.dateDesc.equals(inlineResponse2003Summary.dateDesc)) &&
                    (this.reg == null ? inlineResponse2003Summary.reg == null : this.reg.equals(inlineResponse2003Summary.reg)) &&
                    (this.OT == null ? inlineResponse2003Summary.OT == null : this.OT.equals(inlineResponse2003Summary.OT)) &&
                    (this.DT == null ? inlineResponse2003Summary.DT == null : this.DT.equals(inlineResponse2003Summary.DT)) &&
                    (this.total == null ? inlineResponse2003Summary.total == null : this.total.equals(inlineResponse2003Summary.total));
        }

        return out_;
    }

    @Override
    public int hashCode() {
        int out_;

        // Starts at 17 and multiplies by 31 before adding each field's hash, so the field order
        // affects the result; with all fields null the first step gives 527.
        int result = 17;
        result = 31 * result + (this.dateDesc == null ? 0 : this.dateDesc.hashCode());
        result = 31 * result + (this.reg == null ? 0 : this.reg.hashCode());
        result = 31 * result + (this.OT == null ? 0 : this.OT.hashCode());
        result = 31 * result + (this.DT == null ? 0 : this.DT.hashCode());
        result = 31 * result + (this.total == null ? 0 : this.total.hashCode());
        out_ = result;

        return out_;
    }

    @Override
    public String toString() {
        String out_;

        StringBuilder sb = new StringBuilder();
        // The output lists the fields one per line between braces, with null values printed as
        // "null".
        sb.append("class InlineResponse2003Summary {\n");
        sb.append("  dateDesc: ").append(dateDesc).append("\n");
        sb.append("  reg: ").append(reg).append("\n");
        sb.append("  OT: ").append(OT).append("\n");
        sb.append("  DT: ").append(DT).append("\n");
        sb.append("  total: ").append(total).append("\n");
        sb.append("}\n");

        out_ = sb.toString();

        return out_;
    }

    // endregion
}
