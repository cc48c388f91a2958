/*
 * Holds one detail row of a Gson-decoded response, with the JSON keys "Date", "Department", "IN",
 * "OUT", "Reg" and "OT/DT" bound to six fields through @SerializedName. The date, department and
 * both times are kept as raw strings, while Reg and OT/DT are Double objects, so a key absent from
 * the JSON leaves the field null rather than 0. equals, hashCode and toString all walk the same
 * six fields in the same order, so a field added here must be added to all three to keep equal
 * rows hashing alike.
 */
package com.velvotia.serveturelibrary.model.peoplenet;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a particular InlineResponse2003Detail.
 */
public class InlineResponse2003Detail {

    // region Fields

    @SerializedName("Date")
    private String dateDesc = null;

    @SerializedName("Department")
    private String deptDesc = null;

    @SerializedName("IN")
    private String inTm = null;

    @SerializedName("OUT")
    private String outTm = null;

    @SerializedName("Reg")
    private Double reg = null;

    @SerializedName("OT/DT")
    private Double OTDT = null;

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
     * Get the Department.
     *
     * @return deptDesc
     **/

    public String getDeptDesc() {
        return deptDesc;
    }

    public void setDeptDesc(String deptDesc) {
        this.deptDesc = deptDesc;
    }

    /**
     * Get the IN time.
     *
     * @return inTm
     **/
    public String getInTm() {
        return inTm;
    }

    public void setInTm(String inTm) {
        this.inTm = inTm;
    }

    /**
     * Get the OUT time.
     *
     * @return outTm
     **/
    public String getOutTm() {
        return outTm;
    }

    public void setOutTm(String outTm) {
        this.outTm = outTm;
    }

    /**
     * Get the Reg time.
     *
     * @return reg
     **/
    public Double getReg() {
        return reg;
    }

    public void setReg(Double reg) {
        this.reg = reg;
    }

    /**
     * Get the OT/DT.
     *
     * @return OTDT
     **/
    public Double getOTDT() {
        return OTDT;
    }

    public void setOTDT(Double OTDT) {
        this.OTDT = OTDT;
    }

    /**
     * Equality is by value over all six fields; because Double.equals compares bit patterns, 0.0
     * and -0.0 count as different while two NaN values count as equal.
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
            InlineResponse2003Detail inlineResponse2003Detail = (InlineResponse2003Detail) o;

            // Each term checks for null first, so a null field matches only a null field on the
            // other side and equals is never called on null.
            out_ = (this.dateDesc == null ? inlineResponse2003Detail.dateDesc == null : this.dateDesc.equals(inlineResponse2003Detail.dateDesc)) &&
                    (this.deptDesc == null ? inlineResponse2003Detail.deptDesc == null : this.deptDesc.equals(inlineResponse2003Detail.deptDesc)) &&
                    (this.inTm == null ? inlineResponse2003Detail.inTm == null : this.inTm.equals(inlineResponse2003Detail.inTm)) &&
                    (this.outTm == null ? inlineResponse2003Detail.outTm == null : this.outTm.equals(inlineResponse2003Detail.outTm)) &&
                    (this.reg == null ? inlineResponse2003Detail.reg == null : this.reg.equals(inlineResponse2003Detail.reg)) &&
                    (this.OTDT == null ? inlineResponse2003Detail.OTDT == null : this.OTDT.equals(inlineResponse2003Detail.OTDT));
        }

        return out_;
    }

    @Override
    public int hashCode() {
        int out_;

        // Each field is folded in with the 17/31 pattern, null counting as 0; with every field
        // null the first two steps give 31*17 = 527 and 31*527 = 16337, and larger results wrap
        // around silently in int arithmetic.
        int result = 17;
        result = 31 * result + (this.dateDesc == null ? 0 : this.dateDesc.hashCode());
        result = 31 * result + (this.deptDesc == null ? 0 : this.deptDesc.hashCode());
        result = 31 * result + (this.inTm == null ? 0 : this.inTm.hashCode());
        result = 31 * result + (this.outTm == null ? 0 : this.outTm.hashCode());
        result = 31 * result + (this.reg == null ? 0 : this.reg.hashCode());
        result = 31 * result + (this.OTDT == null ? 0 : this.OTDT.hashCode());
        out_ = result;

        return out_;
    }

    @Override
    public String toString() {
        String out_;

        StringBuilder sb = new StringBuilder();
        // StringBuilder.append writes a null field as the text "null", so missing values still
        // show up in the output.
        sb.append("class InlineResponse2003Detail {\n");
        sb.append("  dateDesc: ").append(dateDesc).append("\n");
        sb.append("  deptDesc: ").append(deptDesc).append("\n");
        sb.append("  inTm: ").append(inTm).append("\n");
        sb.append("  outTm: ").append(outTm).append("\n");
        sb.append("  reg: ").append(reg).append("\n");
        sb.append("  OTDT: ").append(OTDT).append("\n");
        sb.append("}\n");

        out_ = sb.toString();

        return out_;
    }

    // endregion
}
