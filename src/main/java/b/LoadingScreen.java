/*
 * A full-screen canvas that draws one of WebClient's load step labels centred on white; setStep
 * makes it current and repaints it with the new step.
 */
package b;

import javax.microedition.lcdui.Graphics;

import lib.Canvas;

/**
 * Shown while the browser starts; draws the loading step WebClient chose.
 */
public class LoadingScreen extends Canvas{
   private int step;
   
   public void setStep(int step){
      this.step = step;
      WebClient.display.setCurrent(this);
      repaint();
      }
   
   public void PAINT(Graphics g){
      g.setColor(0xFFFFFF);
      g.fillRect(0,0,getWidth(),getHeight());
      g.setColor(0x000000);
      // step indexes WebClient.loadSteps, so it must be in range before any paint.
      g.drawString(WebClient.loadSteps[step],getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.BASELINE);
      }
   }
