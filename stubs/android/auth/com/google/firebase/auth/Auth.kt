// Stands in for Firebase phone sign-in (firebase-auth), which is not served here and needs Google
// Play services at run time. verifyPhoneNumber makes a verification id and a 6-digit code, "sends"
// the code by logging it with Log.i, tag "PhoneAuthStub", message "code for <number>: <code>"
// (the number without spaces, e.g. "code for +911234567890: 123456"), then posts onCodeSent to
// the main thread. signInWithCredential succeeds only with the code sent for that verification id.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        // Sent codes are never removed from codesSent, so the same code signs in again any number
        // of times.
        if (PhoneAuthProvider.codesSent[credential.verificationId] != credential.smsCode) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("The verification code is invalid"))
        }
        currentUser = FirebaseUser()
        return Tasks.forResult(AuthResult())
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser

class AuthResult

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String)

class PhoneAuthOptions private constructor(val phoneNumber: String, val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) {
    class Builder internal constructor() {
        private var phoneNumber = ""
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        /**
         * The timeout and activity are ignored here, so onCodeAutoRetrievalTimeOut and
         * onVerificationCompleted are never called, unlike Firebase, which calls them.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun build() = PhoneAuthOptions(phoneNumber, callbacks!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder()
    }
}

object PhoneAuthProvider {
    internal val codesSent = HashMap<String, String>()

    @JvmStatic
    fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val number = options.phoneNumber.replace(" ", "")
        val callbacks = options.callbacks
        val main = Handler(Looper.getMainLooper())
        // a country code has at most 3 digits, so a number needs more than 3
        if (!number.matches(Regex("\\+\\d{4,15}"))) {
            main.post { callbacks.onVerificationFailed(FirebaseAuthInvalidCredentialsException("Invalid phone number: $number")) }
            return
        }
        val verificationId = UUID.randomUUID().toString()
        val code = Random.nextInt(1000000).toString().padStart(6, '0')
        codesSent[verificationId] = code
        Log.i("PhoneAuthStub", "code for $number: $code")
        main.post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    @JvmStatic
    fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)

    class ForceResendingToken internal constructor()

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }
}
