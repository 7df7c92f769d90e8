package com.fenroto.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class CondorHeroMidlet extends MIDlet {
	
	
	public static CondorHeroMidlet instance;
	public static GameCanvas canvas;
	private static Display display;
	public static int startCount=0;


	public void pauseApp() {
		canvas.hideNotify();
	}

	public void destroyApp(boolean b) {
	}

	public void startApp() {
		// Only the first start builds the canvas and its thread; any later start, such as a resume
		// after pauseApp, just puts the existing canvas back on screen.
		if(startCount==0) {
    		new GameCanvas(this).startThread();
    		startCount++;
    	}
    	else {
    		showCanvas();
    	}
	}

	public void initGame() {
		instance = this;
		canvas = new GameCanvas();	
		display = Display.getDisplay(this);		
	}

	public void showCanvas() {		
		display.setCurrent(canvas);		
	}

	public void resumeGame() {
		showCanvas();
	}

	public void initApp() {
		initGame();
	}
}
