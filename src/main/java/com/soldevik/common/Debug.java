/*
 * Console logging switch: println, print, fPrint and list write to System.out only while the
 * static flag is on, which it is by default and after enable; begin and end always print their
 * banners.
 */
package com.soldevik.common;

public class Debug {
  private static boolean debug = true;
  public static void enable(){
    debug = true;
  }

  public static void disable(){
    debug = false;
  }
  
  public static void begin(String s){
	  System.out.println("===================begin:"+s+"==================================");
  }
  
  public static void end(String s){
	  System.out.println("===================end:"+s+"==================================");
  }
  
  public static void list(Object objs[])
  {
	  if( objs == null )
		  return;
      String s="";
      for (int i=0;i<objs.length;i++)
          s+="["+objs[i]+"]";
      println(s);
  }

  public static void println(String s){
    if(debug==true)
      System.out.println(s);
  }

  public static void print(String s){
    if(debug==true)
      System.out.print(s);
  }
  
  public static void fPrint(String s){
    if(debug==true)
      System.out.println(s);
  }
}
