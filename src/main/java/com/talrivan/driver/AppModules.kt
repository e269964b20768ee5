/*
 * Defines the app's Koin dependency graph: one shared LxApi client, built from
 * VenusHttpClientHelper's base builder, and one shared AppDatabase with its TcpMsgDao. View
 * models, Repository and LoginModel are built fresh on each request from those shared pieces.
 * Repository needs the DAO from databaseModule and the API from apiModule, so all four modules
 * have to be loaded together. allModules groups them, and defaultModules holds a separate copy of
 * that list.
 */
package com.talrivan.driver

import androidx.lifecycle.ViewModel
import com.fenrano.api.DnsProvider
import org.koin.core.module.Module as KoinModule
import com.fenrano.api.Repository
import com.fenrano.api.RequestInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.db.AppDatabase
import com.torsavio.module.basecommon.db.TcpMsgDao
import com.torsavio.module.business.viewmodel.HandleWorkViewModel
import com.torsavio.module.login.model.LoginModel
import com.torsavio.module.login.model.RegisterViewModel
import com.dorrenor.module.personmodule.model.BindAliPayModel
import com.bralevex.library.http.base.VenusHttpClientHelper
import com.bralevex.library.util.json.MoshiFactory
import org.koin.dsl.bind

// 创建list副本
fun copyModules(): List<KoinModule>{
    val local = mutableListOf<KoinModule>()
    // The new list is a separate mutable copy, so changes made through the returned list never
    // touch allModules.
    local.addAll(allModules)
    return local
}

val apiModule = module {
    // Registered as a single, so the HTTP client with its interceptor, limits, DNS and Moshi setup
    // is built once and reused by every consumer.
    single<LxApi> {
        VenusHttpClientHelper.getInstance()
            .baseBuilder
            .addInterceptor(RequestInterceptor())
            .setDispatcherRequests(64, 32)
            .setHttpTimeout(10L,
                10L, 10L)
            .setDns(DnsProvider.dns())
            .setMoshi(MoshiFactory.build())
            .build().create(LxApi::class.java)
    }
}

val databaseModule = module {
    single{ AppDatabase.getInstance(androidContext()) }
    // Resolves the single AppDatabase above, so every injected TcpMsgDao comes from the same
    // database instance.
    single{ get<AppDatabase>().tcpMsgDao() }
}

val viewModelModule = module {
    // Each factory creates a new view model on every resolution, and bind also registers it under
    // the ViewModel type.
    factory { RegisterViewModel(get()) } bind ViewModel::class
    factory { BindAliPayModel(get()) } bind ViewModel::class
    factory { HandleWorkViewModel(get()) } bind ViewModel::class
}

val repositoryModule = module {
    // Both arguments are resolved by type: the DAO comes from databaseModule and LxApi from
    // apiModule.
    factory { Repository(
        tcpMsgDao = get(),apis = get()
    ) }

    factory {
        LoginModel(apis = get())
    }
}

// Declared after the modules so that the list is built from initialized values
val allModules = listOf(viewModelModule, repositoryModule, apiModule,databaseModule)
/**
 * Top-level properties initialize in file order, so this must stay below allModules, which
 * copyModules reads.
 */
val defaultModules = copyModules()
