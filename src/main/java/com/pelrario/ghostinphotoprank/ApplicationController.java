package com.pelrario.ghostinphotoprank;

import android.app.Application;
import android.content.Context;

import d.e.a.a.b.d.b;
import d.e.a.b.j.d_2;
import d.e.a.c.e_2;

public class ApplicationController extends Application{
	
	/**
	 * Set in onCreate; getAppContext returns null until then.
	 */
	private static Context context;
	
	@Override
	public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // activity alive.
        context = getApplicationContext();
        
        // Default display options and loader configuration for image loading
        e_2.f(getApplicationContext(), "UniversalImageLoader/Cache");
        d.e.a.b.c_2.b optionsBuilder = new d.e.a.b.c_2.b();
        optionsBuilder.B(R.drawable.loader);
        optionsBuilder.u();
        optionsBuilder.v();
        optionsBuilder.y(d_2.EXACTLY);
        d.e.a.b.c_2 defaultOptions = optionsBuilder.t();
        d.e.a.b.d_2 imageLoader = d.e.a.b.d_2.g();
        d.e.a.b.e_2.b configBuilder = new d.e.a.b.e_2.b(getApplicationContext());
        configBuilder.A(5);
        configBuilder.B(4);
        configBuilder.v();
        configBuilder.z(new d.e.a.a.b.d.d_2());
        // 10 * 1024 * 1024 = 10485760 bytes, i.e. 10 MiB.
        configBuilder.z(new b(10 * 1024 * 1024));
        configBuilder.w(new d.e.a.a.a.c.b());
        configBuilder.u(defaultOptions);
        imageLoader.h(configBuilder.t());
    }
	
	public static Context getAppContext() {
        return ApplicationController.context;
    }

}
