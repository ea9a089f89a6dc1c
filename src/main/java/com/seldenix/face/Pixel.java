/*
 * Wraps one packed 32-bit ARGB colour, with alpha in the top byte and blue in the lowest, or else
 * a bare x,y coordinate. Each constructor fills only its own fields and leaves the others at 0.
 * Getters unpack a channel by shifting and masking, and each setter clamps its input to 0..255 and
 * then repacks all four channels through getUpdatedPixel.
 */
package com.seldenix.face;

public class Pixel{
	private int x=0,y=0;
	int value=0;
	public Pixel(int x,int y)
	{
		this.x=x;
		this.y=y;
	}
	public Pixel(int pixel)
	{
		value=pixel;
	}
	public int getPixel()
	{
		return value;
	}
	public int getX(){
		return x;
	}
	public int getY(){
		return y;
	}
	public int getAlpha(){
		return (value>>24) & 0xFF;
	}
	public int getRed(){
		return (value>>16) & 0xFF;
	}
	public static int getRed(int pixel){
		return (pixel>>16) & 0xFF;
	}
	public int getGreen(){
		return (value >> 8) & 0xFF;
	}
	public static int getGreen(int pixel){
		return (pixel >> 8) & 0xFF;
	}
	public int getBlue(){
		return value & 0xFF;
	}
	public static int getBlue(int pixel){
		return pixel & 0xFF;
	}
	public int getUpdatedPixel(int alpha, int red,int green,int blue)
	{
		// Adding works like OR only while each channel lies in 0..255, which the setters ensure;
		// for example 255,51,102,153 packs to 0xFF336699.
		return (alpha << 24) + (red << 16)+(green << 8)+blue;
	}
	// Clamps a channel value to the range 0..255
	private static int correctValue(int value) {

		if (value < 0)
			value = 0;

		return (value > 255 ? 255 : value);

	}
	public void setRed(int rvalue)
	{
		int red=Pixel.correctValue(rvalue);
			value=getUpdatedPixel(getAlpha(), red, getGreen(), getBlue());
	}
	public void setGreen(int gvalue)
	{
		int green = Pixel.correctValue(gvalue);
			value=getUpdatedPixel(getAlpha(), getRed(), green, getBlue());
	}
	public void setBlue(int bvalue)
	{
		int blue = Pixel.correctValue(bvalue);
			value=getUpdatedPixel(getAlpha(), getRed(), getGreen(), blue);
	}
	public void setAlpha(int avalue)
	{
		int alpha = Pixel.correctValue(avalue);
			value=getUpdatedPixel(alpha, getRed(), getGreen(), getBlue());
	}
	public double getAverage()
	{
		return (getRed() + getGreen() + getBlue()) / 3.0;
	}
	@Override
	public String toString()
	{
		return "Pixel red="+getRed()+" green="+getGreen()+" blue="+getBlue();
	}
	
}
