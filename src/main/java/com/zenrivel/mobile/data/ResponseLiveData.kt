/*
 * Keeps the latest Response privately and posts a copy to observers on every change. requestData
 * posts loading, runs the loader on the IO dispatcher, then posts its result or, if it threw, the
 * error; a null result only clears the loading flag. Loading and errors keep the previous result.
 */
package com.zenrivel.mobile.data

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class ResponseLiveData<T> : LiveData<Response<T>>() {
    private var response = Response<T>(null, null, false)

    fun isLoading(): Boolean = response.isLoading

    /**
     * Runs only when a result exists; a null from modification leaves the state unchanged and
     * posts nothing.
     */
    fun modify(modification: (T) -> T?) {
        response.result?.let { value ->
            modification(value)?.let { setResult(it) }
        }
    }

    open fun setResult(result: T) {
        response = Response(result, null, false)
        // publishes the response to the observers
        postValue(response)
    }

    open fun setError(error: Throwable) {
        response = response.copy(error = error, isLoading = false)
        postValue(response)
    }

    open fun setLoading() {
        response = response.copy(error = null, isLoading = true)
        postValue(response)
    }

    protected suspend fun requestData(loader: () -> T?) {
        setLoading()
        try {
            val result = withContext(Dispatchers.IO) {
                loader()
            } ?: run {
                response = response.copy(isLoading = false)
                postValue(response)
                return
            }
            setResult(result)
        } catch (error: Throwable) {
            setError(error)
        }
    }
}
