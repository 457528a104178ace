package cn.com.pelrara.publicinspect.face.base;

import cn.com.pelrara.publicinspect.lib.bean.ResultInfo;

import io.reactivex.Observable;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 上报人脸图像到服务器
 */
interface FaceAddApi {
    /**
     * 上报人脸
     *
     * @param path     人像base64
     * @param strategy 人脸注册策略
     */
    @Headers("X-Requested-With:XMLHttpRequest")
    @POST("/mi/flat/ai/faceadd")
    Observable<ResultInfo> addFace(@Query("imageBase64") String path, @Query("strategy") String strategy);
}
