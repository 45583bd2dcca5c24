/*
 * Declares a Retrofit service interface that defines no request methods.
 */
package altarix.creditcardinfo.retrofit

interface RetrofitApi {
}
