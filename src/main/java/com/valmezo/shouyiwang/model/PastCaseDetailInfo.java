/*
 * Serializable detail of one past case: the diagnosis result text and the list of CaseFormInfo
 * lines that go with it.
 */
package com.valmezo.shouyiwang.model;

import java.io.Serializable;
import java.util.List;

/**
 * 过往病例详情类
 *
 */

public class PastCaseDetailInfo implements Serializable {
    /**
     * Only has to match between the writer and the reader of this one class.
     */
    private static final long serialVersionUID = -4649946619595189173L;
    private String DiagnosisResult;
    /**
     * Stored and returned by reference, so changes to the caller's list show up here.
     */
    private List<CaseFormInfo> caseForm;

    public String getDiagnosisResult() {
        return DiagnosisResult;
    }

    public void setDiagnosisResult(String diagnosisResult) {
        // Assignment works without this because the parameter differs from the field in case.
        DiagnosisResult = diagnosisResult;
    }

    public List<CaseFormInfo> getCaseForm() {
        return caseForm;
    }

    public void setCaseForm(List<CaseFormInfo> caseForm) {
        this.caseForm = caseForm;
    }
}
