/*
 * Plain bean for one case-form line: a drug name and drug code, a use text, and the id of the case
 * it belongs to.
 */
package com.valmezo.shouyiwang.model;

/**
 * 病历单
 *
 */

public class CaseFormInfo {
    /**
     * All four fields are unvalidated strings that stay null until their setters run.
     */
    private String use;
    private String drugName;
    private String drugCode;
    private String caseId;

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public void setDrugCode(String drugCode) {
        this.drugCode = drugCode;
    }
}
