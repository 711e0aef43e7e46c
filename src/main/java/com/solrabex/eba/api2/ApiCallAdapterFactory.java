/*
 * Lets Retrofit service methods return ApiCall: the factory claims only ApiCall return types, and
 * its adapter wraps each Retrofit Call in an ApiCallImpl.
 */
package com.solrabex.eba.api2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class ApiCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try its other adapter factories for other return types.
        if (getRawType(type) != ApiCall.class) return null;
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("MyCall must have generic type (e.g., MyCall<ResponseBody>)");
        }
        // For ApiCall<StatusInfoItem> this is StatusInfoItem, the type the converter parses the
        // body into.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
        Executor executor = retrofit.callbackExecutor();
        return new ApiCallAdapter<>(responseType, executor);
    }

    private static final class ApiCallAdapter<R> implements CallAdapter<R, ApiCall<R>> {
        ApiCallAdapter(Type responseType, Executor executor) {
            this.responseType = responseType;
            this.executor = executor;
        }

        private final Type responseType;
        private final Executor executor;

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public ApiCall<R> adapt(Call<R> call) {
            // Called once per service method invocation, so each ApiCall wraps its own Call.
            return new ApiCallImpl<>(call, executor);
        }
    }
}
