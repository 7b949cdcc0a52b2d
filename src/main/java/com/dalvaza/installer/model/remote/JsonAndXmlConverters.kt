package com.dalvaza.installer.model.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Lets one Retrofit serve JSON and XML endpoints: a call annotated @Xml uses the XML converter,
 * every other call the JSON (Gson) converter.
 */
object JsonAndXmlConverters {

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class Json

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class Xml

    class QualifiedTypeConverterFactory(
        private val jsonFactory: Converter.Factory,
        private val xmlFactory: Converter.Factory
    ) : Converter.Factory() {

        private fun factoryFor(annotations: Array<out Annotation>): Converter.Factory =
            if (annotations.any { it is Xml }) xmlFactory else jsonFactory

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
            factoryFor(annotations).responseBodyConverter(type, annotations, retrofit)

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            factoryFor(methodAnnotations).requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }
}
