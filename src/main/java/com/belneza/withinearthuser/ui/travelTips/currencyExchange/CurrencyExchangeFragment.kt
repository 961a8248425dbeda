/*
 * Shows rates from one fixed base currency into a user-chosen country's currency, plus a list of
 * further rates below it. On view creation it builds a presenter from the country code array and
 * attaches itself to it. It then wires the retry button, the list and the country popup, and
 * finally requests rates; the presenter answers through the View callbacks further down. A view
 * flipper switches between the rate content and a no-data panel, and the presenter is detached
 * when the view is destroyed.
 */
package com.belneza.withinearthuser.ui.travelTips.currencyExchange

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.travelTips.CurrencyExchange
import com.belneza.withinearthuser.ui.customViews.NoDataFoundView
import com.belneza.withinearthuser.utils.detectNetworkCountry
import com.belneza.withinearthuser.utils.displayApiError
import com.belneza.withinearthuser.utils.isNetworkActiveWithMessage

import java.util.ArrayList
import java.util.Currency
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_currency_exchange.*

import okhttp3.ResponseBody

class CurrencyExchangeFragment : Fragment(), CurrencyExchangeContract.View {
    companion object {
        /**
         * Child indices inside viewFlipper; index 0 is never selected by this class, so that child
         * stays visible until the first result or error switches it.
         */
        private const val CHILD_CURRENCY = 1
        private const val CHILD_NO_DATA_FOUND = 2
    }

    /**
     * Created anew in each onViewCreated, so a recreated view gets a fresh presenter whose stored
     * quote table starts empty and must be fetched again.
     */
    private lateinit var presenter: CurrencyExchangeContract.Presenter
    private lateinit var currencyAdapter: CurrencyExchangeAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency_exchange, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order below matters: the presenter must exist before setListener attaches this view,
        // and the request goes last so its callbacks find the list adapter and popup already set
        // up.
        super.onViewCreated(view, savedInstanceState)
        // Setup presenter
        presenter = CurrencyExchangePresenter(resources.getStringArray(R.array.currency_exchange_country_codes),
                detectNetworkCountry(activity))
        //Listener
        setListener()
        setupCurrencyRecycler()
        setupCountryPicker(view.context)
        // Get currency values
        getCurrencyValues()
    }

    private fun setListener() {
        presenter.attachView(this)
        // Retry goes through the same network check as the first load, so pressing it offline only
        // reruns the error-state check.
        noDataFound.setListener(object : NoDataFoundView.OnRefreshClickListener {
            override fun onRefreshClicked() {
                // Call api again
                getCurrencyValues()
            }
        })
    }

    private fun setupCurrencyRecycler() {
        currencyAdapter = CurrencyExchangeAdapter()
        rvCurrency.layoutManager = LinearLayoutManager(activity)
        rvCurrency.isNestedScrollingEnabled = false
        rvCurrency.adapter = currencyAdapter
        rvCurrency.isFocusableInTouchMode = false
    }

    private fun setupCountryPicker(context: Context) {
        // The popup shows these labels, and a tapped position is passed unchanged to the presenter
        // as an index into currency_exchange_country_codes. Both arrays must therefore list the
        // same countries in the same order, and the label array must not be longer than the code
        // array.
        val pickingValues: Array<String> = resources.getStringArray(R.array.currency_exchange_country_currency)
        val countryPickerPopup = ListPopupWindow(context)
        countryPickerPopup.setAdapter(ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, pickingValues))
        countryPickerPopup.isModal = true
        countryPickerPopup.anchorView = tvSelectCurrency

        countryPickerPopup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        countryPickerPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT

        countryPickerPopup.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            // Selecting a country reuses the presenter's stored quotes, so no new request is made
            // here.
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Show value of corresponding country
                presenter.changeSelectedCountry(position)
                // Close popup
                countryPickerPopup.dismiss()
            }
        })

        tvSelectCurrency.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                countryPickerPopup.show()
            }
        })
    }

    /**
     * With no host activity or no active network, the request is skipped and the error state is
     * chosen instead.
     */
    private fun getCurrencyValues() {
        // Check for network state
        val activity = activity
        if (activity != null) {
            if (isNetworkActiveWithMessage(activity)) {
                // Get currency list from api
                presenter.getCurrencyValues()
            } else {
                // Check for no internet
                checkForNoDataState(true)
            }
        } else {
            // Check for no internet
            checkForNoDataState(true)
        }
    }

    /**
     * Check for no data state
     */
    private fun checkForNoDataState(isError: Boolean) {
        // The no-data panel appears only when the adapter exists and is empty. If rates are
        // already loaded, an error leaves them on screen and shows the currency child. isError
        // true picks the cannot-connect message and image.
        if (rvCurrency.adapter != null && rvCurrency.adapter?.itemCount == 0) {
            // No data found
            viewFlipper.displayedChild = CHILD_NO_DATA_FOUND
            if (isError) {
                noDataFound.setMessageWithImage(getString(R.string.error_cannot_connect),
                        R.drawable.ic_no_network)
            } else {
                noDataFound.setMessageWithImage(getString(R.string.currency_exchange_message_no_currency_data_found),
                        R.drawable.ic_no_data)
            }
        } else {
            // Data found
            viewFlipper.displayedChild = CHILD_CURRENCY
        }
    }

    /**
     * This method will be called when currency values are received
     * @param currencyInSelectedCountry Value of the base currency in the selected currency
     * @param selectCountryText Text for select countries
     * @param selectedCountryText Text for selected country
     */
    override fun currencyValuesReceived(currencyInSelectedCountry: String, selectCountryText: String,
                                        selectedCountryText: String, currencyList: ArrayList<CurrencyExchange>) {
        // Update ui
        viewFlipper.displayedChild = CHILD_CURRENCY
        // The base label shows one unit of the currency for Locale("es", "MY"), the same currency
        // the presenter uses as the base for currencyInSelectedCountry. From KitKat on it uses the
        // display name, and before that the ISO code.
        val myCurrency = Currency.getInstance(Locale("es", "MY"));
        val baseCurrency = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            "1 ${myCurrency?.displayName}"
        } else {
            "1 ${myCurrency?.currencyCode}"
        }

        tvBaseCurrency.text = baseCurrency
        tvSelectedCurrencyValue.text = currencyInSelectedCountry
        tvSelectCurrency.text = selectCountryText
        tvSelectedCurrency.text = selectedCountryText
        // Add currency values
        currencyAdapter.addCurrencies(currencyList)
    }

    /**
     * Called when the chosen country has no currency; the toast is the only change, so the
     * previously shown rates stay as they are.
     */
    override fun currencyNotFoundError() {
        // Show error
        Toast.makeText(activity, getString(R.string.currency_exchange_error_cant_find_currency), Toast.LENGTH_SHORT).show()
    }

    /**
     * Method to show api error
     */
    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        // Check for no data state
        checkForNoDataState(true)
        // The no-data check runs first; the activity, if still attached, then reports the error
        // body and status code.
        activity?.displayApiError(errorMessage, statusCode)
    }

    /**
     * Method to get failure callback from api
     */
    override fun apiFailure() {
        // Check for no data state
        checkForNoDataState(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in setListener, which runs on every view creation.
        presenter.detachView()
    }
}
