/*
 * Starts and stops one SimpleWebServer that serves rootDir on the static port. start builds the
 * server on first use, returns early if it is already alive and otherwise starts it again. stop
 * keeps the instance for the next start.
 */
package com.lorretec.live.server;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

public class WebServerManager {
	
	/**
	 * Read only when the server is first built, so changing it afterwards has no effect.
	 */
	public static int port=8090;
	SimpleWebServer server;
	File rootDir;
	public WebServerManager(File rootDir){
		this.rootDir=rootDir;
	}
	boolean isRunning(){
		return (server!=null && server.isAlive());
	}
	void start(){
		
		if(server==null){
			server=new SimpleWebServer(null, port, rootDir, false);
		}else if(server.isAlive()){
			System.out.println("WebServer isAlived.\n");
			return;
		}
		try {
			server.start();
		} catch (IOException ioe) {
			System.err.println("Couldn't start server:\n" + ioe);
			System.exit(-1);
		}
		System.out.println("WebServer is started.\n");
	}
	
	void stop(){
		// Stop the socket listening the server
        if (server != null){
        	server.stop();	
        }
        System.out.println("Server stopped.\n");
	}
	
}
