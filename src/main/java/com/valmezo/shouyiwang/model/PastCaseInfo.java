/*
 * Serializable summary of one past case: when it was diagnosed, by which expert with which job
 * title, the diagnosis result, a drug name and code with its use text, the case id and a path to
 * an HTML file.
 */
package com.valmezo.shouyiwang.model;

import java.io.Serializable;

/**
 * 过往病例类
 *
 */

public class PastCaseInfo implements Serializable {
    /**
     * Only has to match between the writer and the reader of this one class.
     */
    private static final long serialVersionUID = -4649946619595189173L;
    private String drugCode;
    /**
     * Kept as a plain string; no date parsing or format check happens here.
     */
    private String DiagnosisTime;
    private String ExpertName;
    private String jobTitle;
    private String use;
    /**
     * Free-form string, held exactly as it was set.
     */
    private String caseId;
    private String drugName;
    private String DiagnosisResult;
    /**
     * Only a stored path string; this class neither opens nor checks the file.
     */
    private String htmlFilePath;

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getExpertName() {
        return ExpertName;
    }

    /**
     * Setters of the capitalized fields assign without this, which works because each parameter
     * differs from its field in case.
     */
    public void setExpertName(String expertName) {
        ExpertName = expertName;
    }

    public String getDiagnosisTime() {
        return DiagnosisTime;
    }

    public void setDiagnosisTime(String diagnosisTime) {
        DiagnosisTime = diagnosisTime;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public void setDrugCode(String drugCode) {
        this.drugCode = drugCode;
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

    public String getDiagnosisResult() {
        return DiagnosisResult;
    }

    public void setDiagnosisResult(String diagnosisResult) {
        DiagnosisResult = diagnosisResult;
    }

    public String getHtmlFilePath() {
        return htmlFilePath;
    }

    public void setHtmlFilePath(String htmlFilePath) {
        this.htmlFilePath = htmlFilePath;
    }
}
