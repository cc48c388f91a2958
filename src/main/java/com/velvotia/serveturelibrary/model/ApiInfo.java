package com.velvotia.serveturelibrary.model;

import java.util.List;

/**
 * A third-party API the marketplace uses (api_id 2 TempWorks, 4 Bullhorn, 5 RGS, or by name
 * "peoplenet"), with its credentials.
 */
public class ApiInfo {

    private int apiId;
    private String name;
    private boolean enabled;
    private boolean jobOrderNote;
    private List<Credential> credentials;
    private JobSubmissionMapping jobSubmissionMapping;

    public int getApiId() {
        return apiId;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isJobOrderNote() {
        return jobOrderNote;
    }

    public List<Credential> getCredentials() {
        return credentials;
    }

    public JobSubmissionMapping getJobSubmissionMapping() {
        return jobSubmissionMapping;
    }

    /**
     * The ATS status names to use when a job is applied for or declined.
     */
    public static class JobSubmissionMapping {
        private String submitted;
        private String declined;

        public String getSubmitted() {
            return submitted;
        }

        public String getDeclined() {
            return declined;
        }
    }
}
