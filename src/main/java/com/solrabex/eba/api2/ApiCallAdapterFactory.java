package com.solrabex.eba.api2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import k.b;
import k.c_2;
import k.m;

public class ApiCallAdapterFactory extends c_2.a {
    @Override
    public c_2<?, ?> a(Type type, Annotation[] annotations, m retrofit) {
        if (c_2.a.c(type) != ApiCall.class) return null;
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("MyCall must have generic type (e.g., MyCall<ResponseBody>)");
        }
        Type responseType = c_2.a.b(0, (ParameterizedType) type);
        Executor executor = retrofit.d();
        return new ApiCallAdapter<>(responseType, executor);
    }

    private static final class ApiCallAdapter<R> implements c_2<R, ApiCall<R>> {
        ApiCallAdapter(Type responseType, Executor executor) {
            this.responseType = responseType;
            this.executor = executor;
        }

        private final Type responseType;
        private final Executor executor;

        @Override
        public Type a() {
            return responseType;
        }

        @Override
        public ApiCall<R> b(b<R> call) {
            return new ApiCallImpl<>(call, executor);
        }
    }
}
