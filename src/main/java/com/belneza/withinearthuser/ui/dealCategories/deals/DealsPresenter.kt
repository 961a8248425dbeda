/*
 * Loads one page of deals for a category over Retrofit and hands the result to the attached view.
 * getDealsData sends the stored file number, the page as a string, the category id, the language
 * code (default "en") and the API token. The callback delivers the list, the HTTP error body and
 * status code, or the failure's localized message.
 */
package com.belneza.withinearthuser.ui.dealCategories.deals

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DealsPresenter : BasePresenterImpl<DealsContract.View>(), DealsContract.Presenter {


    /**
     * Loading is only switched off, in onResponse; onFailure reports the message without touching
     * it.
     */
    override fun getDealsData(page: Int, catId: String) {

        RetrofitClient.api.dealsByCategory(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                page.toString(), catId, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"), PrefsManager.get().getString("PREF_API_TOKEN", ""))
                .enqueue(object : Callback<ApiResponse<ArrayList<DealData>>> {
                    override fun onResponse(call: Call<ApiResponse<ArrayList<DealData>>>, response: Response<ApiResponse<ArrayList<DealData>>>) {
                        view?.setLoading(false)

                        if (response.isSuccessful) {
                            // A null body or null data becomes an empty list, so the view always
                            // receives a list.
                            val dealCategoryResponse = response.body()?.data
                                    ?: arrayListOf()
                            view?.dealDataReceived(dealCategoryResponse)
                        } else {
                            // A non-2xx status passes the raw error body and code on to the view
                            // without parsing them.
                            view?.apiError(response.errorBody(), response.code())
                        }

                    }

                    override fun onFailure(call: Call<ApiResponse<ArrayList<DealData>>>, t: Throwable) {
                        view?.apiFailure(t.localizedMessage)
                    }
                })
    }


}
