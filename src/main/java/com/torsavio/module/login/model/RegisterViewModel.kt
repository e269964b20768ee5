package com.torsavio.module.login.model

import androidx.lifecycle.ViewModel

/** Registration state, backed by [LoginModel]. */
class RegisterViewModel(val loginModel: LoginModel) : ViewModel()
