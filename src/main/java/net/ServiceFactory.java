package net;

import android.text.TextUtils;

import data.Session;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import net.ixvito.AccountService;
import net.ixvito.ActionService;
import net.ixvito.CameraService;
import net.ixvito.CoreServicesService;
import net.ixvito.EasylifeService;
import net.ixvito.MobileService;
import net.ixvito.ScenarioService;
import net.ixvito.SiteService;
import net.ixvito.UpdateService;
import net.ixvito.UserService;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ServiceFactory {

    public static UpdateService getUpdateClient(){
        return getRetrofitUpdateClient().create(UpdateService.class);
    }

    public static UpdateService getUpdateTestClient(){
        return getRetrofitTestClient().create(UpdateService.class);
    }

    /**
     * Easylife calls go to the same fixed server as the update client, not to the session host.
     */
    public static EasylifeService getEasylifeClient(){
        return getRetrofitUpdateClient().create(EasylifeService.class);
    }

    public static MobileService getMobileClient(){
        return getRetrofitClient().create(MobileService.class);
    }

    /**
     * The given base URL is used as is, with no empty check, unlike getAccountClient.
     */
    public static MobileService getMobileClient(String baseUrl){
        return getRetrofitClient(baseUrl).create(MobileService.class);
    }

    public static AccountService getAccountClient(){
        // Passing null lets assertUrl fall back to the session host and port.
        return getAccountClient(null);
    }

    public static AccountService getAccountClient(String baseUrl){
        baseUrl = assertUrl(baseUrl);
        return getRetrofitClient(baseUrl).create(AccountService.class);
    }
    public static CoreServicesService getCoreServicesClient(){
        return getRetrofitClient().create(CoreServicesService.class);
    }

    public static CoreServicesService getCoreServicesClient(String path){
        return getRetrofitClient(path).create(CoreServicesService.class);
    }
    public static SiteService getSiteClient(){
        return getRetrofitClient().create(SiteService.class);
    }
    public static SiteService getSiteClient(String path){
        return getRetrofitClient(path).create(SiteService.class);
    }

    public static ActionService getActionClient(){
        return getRetrofitClient().create(ActionService.class);
    }

    public static UserService getUserClient(){
        return getRetrofitClient().create(UserService.class);
    }

    public static UserService getUserClient(String path){
        return getRetrofitClient(path).create(UserService.class);
    }

    public static ScenarioService getScenarioClient(){
        return getRetrofitClient().create(ScenarioService.class);
    }

    public static CameraService getCameraClient(){
        return getRetrofitClient().create(CameraService.class);
    }

    private static Retrofit getRetrofitTestClient(){
        String baseUrl = "http://192.168.1.123:48080/";
        return getRetrofitClient(baseUrl);
    }

    private static Retrofit getRetrofitUpdateClient(){
        String baseUrl = "https://update.vendor.example:9443/";
        return getRetrofitClient(baseUrl);
    }

    private static Retrofit getRetrofitClient(){
        String baseUrl = "https://" + Session.getInstance().getHostname() + ":" + Session.getInstance().getPortWS() + "/";
        return getRetrofitClient(baseUrl);
    }

    private static String assertUrl(String baseUrl){

        // TextUtils.isEmpty is true for both null and "", so either value falls back to the
        // session URL.
        if(TextUtils.isEmpty(baseUrl)){
            baseUrl = "https://" + Session.getInstance().getHostname() + ":" + Session.getInstance().getPortWS() + "/";
        }
        return baseUrl;
    }


    private static Retrofit getRetrofitClient(String baseUrl) {
        // Get the shared okHttpClient
        OkHttpClient client = null;

        try {
            // This throws until the shared client is initialized. The exception is only printed,
            // and the null check below turns it into a null Retrofit.
            client = OkHttpBuilder.getUnsafeOkHttpClient();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(client == null){
            return null;
        }

        // AnnotationStrategy lets Simple XML honour @Convert annotations on the model classes it
        // parses.
        AnnotationStrategy strategy = new AnnotationStrategy();
        Persister persister = new Persister(strategy);
        // A Retrofit method carrying neither Xml nor Json gets no converter from this factory. Its
        // body types then resolve only if Retrofit handles them built in.
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(AnnotatedConverterFactory.builder()
                        .add(Xml.class, SimpleXmlConverterFactory.create(persister))
                        .add(Json.class, GsonConverterFactory.create())
                        .build())
                .build();
    }

    /**
     * Marks a service method whose request and response bodies are read and written as XML through
     * Simple XML.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.METHOD})
    public @interface Xml {}

    /**
     * Marks a service method whose bodies go through Gson as JSON.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.METHOD})
    public @interface Json {}

    static class AnnotatedConverterFactory extends Converter.Factory {

        /**
         * The map is copied into a new LinkedHashMap, so later changes to the Builder's map do not
         * reach a built factory. Iteration keeps insertion order.
         */
        final Map<Class<?>, Converter.Factory> factories;
        AnnotatedConverterFactory(Map<Class<?>, Converter.Factory> factories) {
            this.factories = new LinkedHashMap<>(factories);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Use the factory registered for the first matching annotation type
            for (Annotation annotation : annotations) {
                // The lookup uses the exact annotation type. For a method annotated @GET and @Xml,
                // GET finds nothing and Xml returns the Simple XML factory. The first matching
                // annotation in the method's order wins.
                Converter.Factory factory = factories.get(annotation.annotationType());
                if (factory != null){
                    return factory.responseBodyConverter(type, annotations, retrofit);
                }
            }
            // Returning null tells Retrofit to try the next factory, and there is none.
            return null;
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // For request bodies only the method annotations are checked, so an Xml or Json
            // annotation on a parameter has no effect here.
            for(Annotation annotation : methodAnnotations) {
                Converter.Factory factory = factories.get(annotation.annotationType());
                if(factory != null) {
                    return factory.requestBodyConverter(type, parameterAnnotations,
                            methodAnnotations, retrofit);
                }
            }

            return null;
        }

        static Builder builder() {
            return new Builder();
        }

        static class Builder {
            Map<Class<?>, Converter.Factory> factories = new LinkedHashMap<>();

            Builder add(Class<? extends Annotation> annotationType, Converter.Factory factory){
                // put replaces any earlier factory for the same annotation type, so the last add
                // wins.
                factories.put(annotationType, factory);
                return this;
            }

            /**
             * Each build takes a snapshot of the current map, and the Builder can still be reused
             * afterwards.
             */
            AnnotatedConverterFactory build(){
                return new AnnotatedConverterFactory(factories);
            }
        }
    }

    static class XmlOrJsonConverterFactory extends Converter.Factory {

        final Converter.Factory xml;
        final Converter.Factory json;

        public XmlOrJsonConverterFactory() {
            xml = SimpleXmlConverterFactory.create();
            json = GsonConverterFactory.create();
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            // Xml annotation uses the XML converter, Json annotation the Gson converter
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == Xml.class) {
                    return xml.responseBodyConverter(type, annotations, retrofit);
                } else if (annotation.annotationType() == Json.class) {
                    return json.responseBodyConverter(type, annotations, retrofit);
                }
            }
            return null;
        }
    }

}
