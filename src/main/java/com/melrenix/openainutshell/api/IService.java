/*
 * Declares two Retrofit POST calls whose relative URL is the caller-supplied mode; one sends a
 * SendModelData body, the other an EditsModel body, and both parse the reply as ResponseModelData.
 */
package com.melrenix.openainutshell.api;

import com.melrenix.openainutshell.model.EditsModel;
import com.melrenix.openainutshell.model.ResponseModelData;
import com.melrenix.openainutshell.model.SendModelData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IService {
    @POST("{mode}")
    Call<ResponseModelData> sendAPIRequest(@Path("mode") String mode, @Body SendModelData sendModelData);

    @POST("{mode}")
    Call<ResponseModelData> sendAPIRequest2(@Path("mode") String mode, @Body EditsModel editsModel);
}
