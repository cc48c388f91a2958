package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.RegistrationInfo;

import java.util.List;

/**
 * Answer of getRegInfo: the fields of the registration form.
 */
public class RegistrationInfoResponse extends BaseResponse {

    private List<RegistrationInfo> registrationInfo;

    public List<RegistrationInfo> getRegistrationInfo() {
        return registrationInfo;
    }
}
