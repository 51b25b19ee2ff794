/*
 * Applet that draws a street scene with a rain shower, a draggable sun and a draggable person, and
 * overlays light rays and rainbow images on it. All drawing happens in paint, which rebuilds the
 * whole frame in the off-screen image buf from the current field values and then copies it to the
 * screen. The checkbox and mouse handlers only change those fields and call repaint. Three modes
 * share one CheckboxGroup: a rain-curtain view bounded by rays, a single enlarged drop traced by
 * doraylines, and a column of small drops.
 */
import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Locale;

/**
 *
 *  Applet to illustrate the math and physics behind rainbows.
 *
 */

public class  Rainbows extends Applet implements ItemListener, MouseListener, MouseMotionListener  {

     /**
      * Scene background. buf is created with the same width and height.
      */
     Image backimage;
     Image person;
     Image shower;
     /**
      * Off-screen frame, which paint redraws completely each time.
      */
     Image buf;
     Image[]  rainbows;
     Image sunarms;
     Image woman;

     Checkbox primaryCB;
     Checkbox secondaryCB;
     Checkbox boundaryMode;
     Checkbox bigdropMode;
     Checkbox multidropMode;
     CheckboxGroup cbgMode;

     /**
      * Horizontal position of the person image. mouseDragged only sets it to values strictly
      * between personMin and 590.
      */
     int personPosition;
     boolean isMovingPerson = false;
     int fsWidth = 520;
     int fsHeight = 450;
     int fsMiddle = 151;
     int winX = 5;
     int winY = 3;
     int winWidth = 222;
     int winHeight = 174;
     int horizon = 100;
     int ground = 346;
     int preciptop = 250;
     /**
      * Middle drop of the three used in multidrop mode. paint reads drops dropIndex-1 to
      * dropIndex+1, so the value must stay between 1 and numDrops-2.
      */
     int dropIndex = 3;
     /**
      * In multidrop mode, paint recomputes this value, to 11 with the values here. mouseDragged
      * then uses the new value to clamp dropIndex.
      */
     int numDrops = 8;
     int sunX = 550;
     int sunY = 80;
     /**
      * Sun centre, set by paint and used as the far end of the incoming rays in both drop modes.
      */
     int sunXc, sunYc;
     int raytop = 250;
     int raybottom = 330;
     /**
      * With raytop 250 and raybottom 330, raymid is 290 and raydist is 40. The light band is
      * centred on (rayXOrigin, raymid).
      */
     int raymid = (raytop+raybottom) / 2;
     int raydist = (raybottom - raytop) / 2;
     int rayXOrigin = 180;

     boolean doHints = true;
     /**
      * Number of further repaints that show the yellow hint text. Each paint decrements it.
      */
     int  hintCountdown = 30;
     boolean haveShownMultidropHints = false;

     /**
      * True when the sun sits on the top edge of the sky, false when it sits on the right edge at
      * sunX 550.
      */
     boolean sunOnTop;
     float  sf = 1.0f;   // scale factor
     /**
      * Runs from 0 to 1 as the person moves from personMin to 590.
      */
     float  girlsf = 1.0f;   // scale factor

     Hashtable labels;

     Color[][] rainbowColors;
     /**
      * For each rainbow (0 primary, 1 secondary), the three colour angles in radians, in the same
      * order as the colours in rainbowColors.
      */
     double[][] colorAngles;
     /**
      * Multiplier that converts degrees to radians.
      */
     double radian = 0.01745329252;
     Color lightPurple;
     Color lightGreen;
     Color lightRed;

     int personMin = 190;
     int xorigin = 180;     // center of the front_cell.gif GIF image in background10.gif
     int yorigin = 290;
     double xrot, yrot;
     /**
      * Rotation that doraylines applies to the drop diagrams. paint sets it from the sun's
      * elevation.
      */
     double angle = 0.0;
     int bowRandom;
     int rad  = 30;     // size of drop in the front_cell.gif large scale image
     int rad3 = 3;      // size of drop in the one-drop small scale image
     /**
      * Segment end points written by doraylines. After a call, xe and ye hold its last point, and
      * paint uses that point to join the white ray to the sun.
      */
     int xb, xe, yb, ye;
     /**
      * doraylines divides each point's distance by this value and multiplies by rad. For example,
      * (60, -99) lies about 115.8 from the origin, so it lands at about 1.0 rad, on the edge of
      * the drop.
      */
     double rayFactor = 115.0;

     /**
      * Each array is a list of coordinate pairs in the drop's own frame, read in order by
      * doraylines. The second set of coloured arrays has one more pair than the first, and so
      * draws one more segment.
      */
     double[]  whiteRay = {190, -99, 60, -99               // white beam
     };
     double[]  redRay = {60, -99, -106, -42,               // red beam
                         -21, 113, 70, 186
     };
     double[]  yellowRay = {60, -99, -110, -31,            // yellow beam
                            -9, 115, 79, 184
     };
     double[]  blueRay = {60, -99, -113, -17,              // blue beam
                          6, 114, 90, 178
     };

     double[]  whiteRay2 = {176, 105, 33, 105              // white beam
     };
     double[]  redRay2 = {33, 105, -108, 31, -39, -113,    // red beam
                          108, -45, 246, 125
     };
     double[]  yellowRay2 = {33, 105, -112, 11, -20, -118, // yellow beam
                             112, -30, 237, 127.4
     };
     double[]  blueRay2 = {33, 105, -113, -12, 0, -121,    // blue beam
                           115, -10, 228, 137
     };


     /**
      *
      *   init
      *
      */

     public  void init()  {

	   // A null layout places the control panel only by the explicit bounds set below.
	   setLayout(null);

	   setFont(new Font("sans",Font.PLAIN, 12));

           GetMediaFile getMedia = new GetMediaFile(this);

           backimage = getMedia.getImage("background10.gif");
           person = getMedia.getImage("fig1.gif");
           shower = getMedia.getImage("front_cell.gif");
           sunarms = getMedia.getImage("sunarms.gif");
           woman = getMedia.getImage("woman3.gif");

           lightPurple = new Color(200, 130, 255);
           lightGreen = new Color(130, 255, 130);
           lightRed = new Color(255, 110, 110);

           rainbows = new Image[2];  
           rainbows[0] = getMedia.getImage("primary.gif");  
           rainbows[1] = getMedia.getImage("secondary.gif");  

	   sunOnTop = false;
           rainbowColors = new Color[][] 
                          { { lightRed, lightGreen, lightPurple },   // rainbow[0] -- primary
                            { lightRed, lightGreen, lightPurple }
                          };

           colorAngles = new double[][] 
                          { { 42.30 * radian, 41.520000 * radian, 40.600000 * radian },   // rainbow[0] -- primary
                            { 50.67 * radian, 51.800000 * radian, 53.200000 * radian },   // rainbow[1] -- secondary
                          };

           buf = createImage(backimage.getWidth(this), backimage.getHeight(this));

           addMouseMotionListener(this);
           addMouseListener(this);
           personPosition = 300;

	   // control panel

	   Panel controlpane = new Panel();
	   controlpane.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2));

	   // add checkboxes, etc.

	   String lang;
	   labels = new Hashtable();

	   // The applet parameter locale overrides the default language. Only es selects the Spanish
	   // labels; any other value gives English.
	   String paramlang = getParameter("locale");

	   if (paramlang == null)  {
		  lang = Locale.getDefault().getLanguage();
	   } else  {
		  lang = paramlang.trim().toLowerCase();
	   }
	   System.out.println("####  lang = "+lang);

	   if ( lang.equals("es") )  {
		   labels.put("primary", "Primario");
		   labels.put("secondary", "Secundario");
		   labels.put("rainshaft", "Modo cortina de lluvia");
		   labels.put("singledrop", "Uni-gota");
		   labels.put("multidrop", "Multi-gotas");
		   labels.put("dragdrops", "Tambi\u00e9n -pulsa y arrastra hacia arriba y abajo sobre las gotas");
		   labels.put("dragsun", "Mueve el sol por el cielo");
		   labels.put("draggirl", "Mueve a la persona adelante y atr\u00e1s");
	   } else	{
		   labels.put("primary", "Primary");
		   labels.put("secondary", "Secondary");
		   labels.put("rainshaft", "Rain Curtain Mode");
		   labels.put("singledrop", "Single drop");
		   labels.put("multidrop", "Multidrop");
		   labels.put("dragdrops", "Also - drag up and down on drops");
		   labels.put("dragsun", "Drag sun around the sky");
		   labels.put("draggirl", "Drag person back and forth");
	   }

	   // set up Checkboxes

           primaryCB = new Checkbox((String) labels.get("primary"), false);
           primaryCB.addItemListener(this);

           secondaryCB = new Checkbox((String) labels.get("secondary"), false);
           secondaryCB.addItemListener(this);

           controlpane.add(primaryCB);
           controlpane.add(secondaryCB);

           // The group makes the three mode boxes mutually exclusive, with rain-curtain mode
           // selected at start.
           cbgMode = new CheckboxGroup();
           boundaryMode = new Checkbox((String) labels.get("rainshaft"), true, cbgMode);
           bigdropMode = new Checkbox((String) labels.get("singledrop"), false, cbgMode);

           multidropMode = new Checkbox((String) labels.get("multidrop"), false, cbgMode);

           controlpane.add(new Label("            "));

           boundaryMode.addItemListener(this);
           controlpane.add(boundaryMode);
          
           multidropMode.addItemListener(this);
           controlpane.add(multidropMode);
          
           bigdropMode.addItemListener(this);
           controlpane.add(bigdropMode);

	   controlpane.setBounds(0,385,590,65);
	   add(controlpane);
	   validate();

           System.out.println("####  Rainbows applet v1.2");
     }

     /**
      *
      *   itemStateChanged
      *
      */

     public void itemStateChanged(ItemEvent event)  {
        // Primary and secondary are exclusive. Outside rain-curtain mode, unchecking one checks
        // the other, so exactly one stays on. In rain-curtain mode both may be off.
        if (event.getSource() == primaryCB) {
           if (primaryCB.getState())  {
              secondaryCB.setState(false);
           } else if (!boundaryMode.getState()) {
              secondaryCB.setState(true);
           }
        } else if (event.getSource() == secondaryCB) {
           if (secondaryCB.getState())  {
              primaryCB.setState(false);
           } else if (!boundaryMode.getState()) {
              primaryCB.setState(true);
           }
        }

        // Switching to either drop mode with neither box checked turns primary on, so a drop mode
        // always starts with one rainbow chosen.
        if ((event.getSource() == bigdropMode) || (event.getSource() == multidropMode)) {
           if ( !primaryCB.getState() && !secondaryCB.getState() ) {
               primaryCB.setState(true);
           }
        }

        // The multidrop hints are armed only the first time that mode is selected. With a
        // countdown of 8, they stay visible for nine more paints.
        if ((event.getSource() == multidropMode) 
            && !haveShownMultidropHints 
            && multidropMode.getState()) {

               hintCountdown = 8;   // each repaint counts down until the hints disappear
               haveShownMultidropHints = true;
               doHints = true;
        }

        repaint();
     }
  
     /**
      *
      *   mouseDragged
      *
      */

     public void  mouseDragged (MouseEvent event) {
        if (!(event.getX() > 600))  {    // don't allow action in drawing window area

	    // The tests run in order: person drag, then drop selection, then sun drag. While
	    // isMovingPerson is set, every drag goes to the person until the pointer leaves the street
	    // range or the button is released.
	    if (isMovingPerson || 
                 ((event.getY() > 320) && 
                  (Math.abs(event.getX()-personPosition) < 20) &&
                  (event.getX()>personMin) && (event.getX()<590))) {

                if ((event.getX()>personMin) && (event.getX()<590)) {   // keep person on street
   	            personPosition = event.getX();
                    isMovingPerson = true;
                } else {
                    isMovingPerson = false;
                }

            } else if ( 
		(multidropMode.getState()) && (event.getY() < ground) && (event.getY()>preciptop) 
		 && (event.getX()>160) && (event.getX()<190)
       	   ) {

                // Maps y in (preciptop, ground) to a drop index. With numDrops 11, y 298 gives 1 +
                // 11*48/96 = 6. Because y is above preciptop the result is at least 1, and the
                // clamp keeps dropIndex+1 in range.
                dropIndex = 1 + (numDrops * (event.getY() - preciptop)) / (ground - preciptop);
                if (dropIndex > (numDrops-2))  {
                     dropIndex = numDrops - 2;
                }

            } else if ( (event.getY() <= 305) && (event.getX()>300) && (event.getX() < 600)) {

                  // slope is the rise of the line from (rayXOrigin, raymid) through the pointer,
                  // and x is where that line meets y 0. For example, dragging at (400, 180) gives
                  // a slope of 0.5 and an x of 760.
                  double slope = (double)(raymid-event.getY()) / (double)(event.getX()-rayXOrigin);   // drag along ray
                  int x = (int) Math.round(event.getX() + (event.getY() - 0) / slope);  

                  if ((x > 300) && ( x < 600)) {
                        sunOnTop = true;
		        sunX = x-25;
		        sunY = 0;
		  } else if ( x > 599 ) {
                        sunOnTop = false;
		        sunX = 550;
		        sunY = (int) Math.round(event.getY() - ((600-event.getX())*slope)) - 25;
		  }
        }

        repaint();
        }
     }

     /** 
      *
      *   mouse click doesn't do anything
      *
      */

     public void mouseMoved(MouseEvent event) {  }
     public void mousePressed(MouseEvent event) {  }
     /**
      * Ends a person drag, so the next drag has to start near the person again.
      */
     public void mouseReleased(MouseEvent event) { isMovingPerson = false; }
     public void mouseClicked(MouseEvent event) {  }
     public void mouseEntered(MouseEvent event) {  }
     public void mouseExited(MouseEvent event) {  }

     /**
      *
      *   update
      *
      */

     public  void   update(Graphics screen) {
	 // Skips the default clear before painting, because paint redraws the frame from buf.
	 paint(screen);
     }



     /**
      *
      *   paint
      *
      */
 
     public void paint(Graphics screen) {

          Graphics buffer = buf.getGraphics();
          buffer.drawImage(backimage,0,0,this);
          buffer.drawImage(person, personPosition, 334, this);

          // The person's position drives the perspective of the shower. At personPosition 300,
          // girlsf is 0.275, which gives rainTop 156, rainLeft 29, rainRight 204 and an sf of
          // about 0.814.
          girlsf = (float) (personPosition - personMin) / (float) (590-personMin);  
          int rainTop     = (int) Math.round(178.0F - 80.0F*girlsf);
          int rainLeft    = (int) Math.round(  5.0F + 89.0F*girlsf);
          int rainRight   = (int) Math.round(228.0F - 88.0F*girlsf);

	  sf = (float) (rainRight - rainLeft) / 215.0F;
                  
          // Places the scaled shower image so its bottom edge is at rainTop (sy = rainTop -
          // 450*sf) and its left edge is 43*sf left of rainLeft.
          int sy = (int) Math.round(((float) rainTop / sf - fsHeight) * sf);
          int sx = (int) Math.round(((float) rainLeft / sf - 43.0F) * sf);
	  int sxl = (int) Math.round(fsWidth * sf);
	  int syl = (int) Math.round(fsHeight * sf);

          buffer.drawImage(shower, sx, sy, sxl, syl, this);
        
          // The sun image offset and the stored centre depend on which edge the sun sits on.
          if (sunOnTop) {
              buffer.drawImage(sunarms, sunX-50,sunY-75,this);
              sunXc = sunX+25;
              sunYc = sunY;
          } else {
	      buffer.drawImage(sunarms, sunX-25,sunY-50,this);
              sunXc = sunX+50;
              sunYc = sunY+25;
          }
          buffer.setColor(Color.white); 

          // deltax and deltay run from the ray origin to the sun centre, with y flipped so a sun
          // above raymid gives a positive slope. atan is therefore the sun's elevation, and the
          // drop diagrams are rotated by that elevation plus a fixed 87 degrees.
          double deltax = sunX + 25 - rayXOrigin;
          double deltay = raymid - sunY;
          if (!sunOnTop) {
		deltax += 25;
		deltay -= 25;
          }
          double slope = deltay/deltax;
          double atan = Math.atan(slope);
          angle = atan + 87.0 * radian;
          double rayLength = 500;

          boolean showBounds = false;  
	  // Boundary
          if (boundaryMode.getState()) {   
               // Two white lines run from the top and bottom of the band toward the sun, ending at
               // the top edge or at x 600.
               showBounds = true;
               if (primaryCB.getState() || secondaryCB.getState()) {   
		     if (sunOnTop) {
		         buffer.drawLine(rayXOrigin, raytop, (int)(rayXOrigin+raytop/slope), 0);
		         buffer.drawLine(rayXOrigin, raybottom, (int)(rayXOrigin+raybottom/slope), 0);
		     } else {
		         buffer.drawLine(rayXOrigin, raytop,    600, sunY+25-raydist);
		         buffer.drawLine(rayXOrigin, raybottom, 600, sunY+25+raydist);
		     }
               }
          }
          // k is 0 for the primary rainbow and 1 for the secondary. Each layer is skipped when the
          // other checkbox is on, so with neither checked both are drawn, secondary first.
          for (int k = 1; k > -1; k--) {   // secondary first
              if ( ((k == 0) && !secondaryCB.getState()) || ((k==1) && !primaryCB.getState()) ) {
                  for (int i = 0; i < rainbowColors[0].length; i++) {

                      // rays from cloud ceiling
                      buffer.setColor(rainbowColors[k][i]); 
		      // ncal is the direction of the outgoing coloured ray, measured from straight down
		      // toward the right. It equals the elevation plus 90 degrees minus the colour angle.
		      double ncal = atan + (( (90*radian)-(colorAngles[k][i]) ));

		      // check to see if angle is too shallow to hit house

		      if (atan > colorAngles[k][i]) {
		   	   // When the elevation exceeds the colour angle, the rays from both band edges are
		   	   // drawn at a fixed length of 500.
		   	   if (primaryCB.getState() || secondaryCB.getState())  {
                               if (showBounds) {   
				       buffer.drawLine(rayXOrigin, raytop, 
				                      (int)(rayXOrigin+rayLength*Math.sin(ncal)), 
						    (int)(raytop+rayLength*Math.cos(ncal)));
			       }
			   }
		   	   if (primaryCB.getState() || secondaryCB.getState())  {
                               if (showBounds) {   
				       buffer.drawLine(rayXOrigin, raybottom, 
				                      (int)(rayXOrigin+rayLength*Math.sin(ncal)), 
						    (int)(raybottom+rayLength*Math.cos(ncal)));
			       }
			   }
		      } else {
			    // "Secondary" and "Primary" layers of rainbows at different angles
			      
			    double tncal = Math.tan(ncal);   // find the ending x at ground level

			    // Otherwise each ray stops at the ground line, at x = (ground - starting y) *
			    // tan(ncal) + rayXOrigin.
			    int tx = (int) Math.round((ground-raytop) * tncal + rayXOrigin);  
		   	    if (primaryCB.getState() || secondaryCB.getState())  {
                               if (showBounds) {   
			               buffer.drawLine(rayXOrigin, raytop, tx, ground);
			       }
			    }

			    tx = (int) Math.round((ground-raybottom) * tncal + rayXOrigin);  
		   	    if (primaryCB.getState() || secondaryCB.getState())  {
                               if (showBounds) {   
			               buffer.drawLine(rayXOrigin, raybottom, tx, ground);
			       }
			    }
		      }

                      // rays to woman

		      double tncal = Math.tan(ncal);   // figure out if it hits her and how much
		      int tx = (int) Math.round((ground-15-raytop) * tncal + rayXOrigin); // "raytop"end ending x at skirt top level
		      int bx = (int) Math.round((ground-20-raybottom) * tncal + rayXOrigin); // "raybottom"end ending x at skirt top level

		      // Only the middle colour (i 1) decides whether the person is lit. That happens when
		      // personPosition lies between bx, from the bottom-edge ray, and 110 past tx, from
		      // the top-edge ray.
		      if ((i==1) && (bx<personPosition) && (personPosition<(tx+110))) {   // person is inside the lit band

                          // The visible rainbow height is 147*sf times the share of the band, from
                          // bx to tx, that lies left of personPosition. ry is the upper limit of
                          // the drawing, 147*sf above rainTop.
                          int ly = (int) Math.round(147.0F * sf * ((double)(personPosition - bx) / (double)(tx - bx))); // "ending"y at top of skirt level
		          int ry = rainTop - (int) Math.round(147.0F * sf);  // part of image bottom

                          int destTop = rainTop - ly - (int) (5.0 * (1.0-girlsf));
                          int destBottom = rainTop - (int) (5.0 * (1.0-girlsf));
                          int imgx = rainRight-rainLeft;
                          // Source columns are taken imgx wide, centred on x 110 for the primary
                          // image and 120 for the secondary. The source bottom is stretched
                          // further as girlsf grows.
                          int srcLeft = 110-(imgx)/2;
                          int srcRight = 110+(imgx)/2;
                          if (k==1) {
	                      srcLeft = 120 - (imgx)/2;
	                      srcRight = 120 + (imgx)/2;
			  }
                          int srcTop = 0;
                          int srcBottom = destBottom-destTop;
                          srcBottom = (int) (srcBottom + 0.7 *srcBottom * girlsf);

                          if (destTop < ry) {  // top of the band lies above the image area, so clip the source rectangle
                              srcTop = ry-destTop;
                              destTop = ry;
        	          }

                          // This eight-argument drawImage scales the source rectangle into the
                          // destination rectangle.
                          buffer.drawImage(rainbows[k], rainLeft, destTop, rainRight, destBottom, srcLeft, srcTop, srcRight, srcBottom , this );
		      }
                  }

                  // Single-drop mode draws the enlarged drop at (xorigin, yorigin). whiteRay has
                  // only two points, so doraylines draws nothing for it and only leaves xe and ye
                  // at its last point. The next line then draws the incoming white ray from that
                  // point to the sun.
                  if (bigdropMode.getState()) {   
                       if (k==0) {
                   	    buffer.setColor(Color.gray);
                   	    buffer.fillOval(xorigin- rad, yorigin- rad, 2*rad, 2*rad);
                             buffer.setColor(Color.white); 
                             doraylines(buffer, whiteRay);
                             buffer.drawLine(xe, ye, sunXc, sunYc);
                             buffer.setColor(lightRed); 
                             // Each of these coloured arrays has four points, which gives three
                             // segments plus the extension.
                             doraylines(buffer, redRay);
                             buffer.setColor(lightGreen);
                             doraylines(buffer, yellowRay);
                             buffer.setColor(lightPurple);
                             doraylines(buffer, blueRay);
		       } else {
                   	    buffer.setColor(Color.gray);
                   	    buffer.fillOval(xorigin- rad, yorigin- rad, 2*rad, 2*rad);
                             buffer.setColor(Color.white); 
                             // These arrays have five points, which gives one more segment than
                             // the primary set.
                             doraylines(buffer, whiteRay2);
                             buffer.drawLine(xe, ye, sunXc, sunYc);
                             buffer.setColor(lightRed); 
                             doraylines(buffer, redRay2);
                             buffer.setColor(lightGreen);
                             doraylines(buffer, yellowRay2);
                             buffer.setColor(lightPurple);
                             doraylines(buffer, blueRay2);
		       }

		   // Multidrop
                   } else if (multidropMode.getState() ) {   

			buffer.setColor(Color.gray);
			// Drops are spaced 3*rad3 = 9 pixels apart, starting at preciptop - rad3. With ground
			// 346 and preciptop 250, this gives 11 drops at y 247 through 337.
			numDrops = 1 + ((ground - preciptop) / (3 * rad3));
			int dropset[] = new int[numDrops];

		        for (int j=0; j < numDrops; j++) {     // skip 3 before next drop
		            int yi = preciptop - rad3 + (3 * j * rad3);
			    dropset[j] = yi;
			    buffer.fillOval(xorigin-rad3, yi, 2*rad3, 2*rad3);
			}
			int xI = xorigin - (rad3/2);
			int xF = 600;
			// sunSlope is the direction from the drop column to the sun centre. It is negative
			// while the sun is above raymid, so its arctangent is minus the elevation.
			double sunSlope = (double) (sunYc - raymid) / (sunXc - xI);

			for (int ls = -1; ls < 2; ls++)  {   // draw 3 center azimuth rays
			     int adjK = ls+1;     // needs to be positive index for rainbowColors[][]

                             // Each of the three drops around dropIndex gets one colour. For the
                             // secondary rainbow the colour order is reversed.
                             if (k==1) adjK = 1-ls;

                             buffer.setColor(Color.white);
			     int yI = dropset[dropIndex+ls]+rad3;
			     buffer.drawLine(xI, yI, xF, 
			           (int) (yI+(xF-xI)*sunSlope ) ); 

                             // incomangle is the colour angle minus the elevation, measured
                             // downward from horizontal. A negative value sends the ray up and to
                             // the right for 500 pixels; otherwise the ray is stopped at the
                             // ground line.
                             double incomangle = colorAngles[k][adjK] + Math.atan(sunSlope);
	
			     buffer.setColor(rainbowColors[k][adjK]);

			     // all rays now get to ground level

			     if (incomangle < 0) { 
				     buffer.drawLine(xI, yI, 
			               (int) (xI+rayLength*Math.cos(incomangle)), 
				       (int) (yI+rayLength*Math.sin(incomangle)));
			     } else {
			            double itanincom = Math.tan(((90*radian)-(incomangle))) ;
		                    int tx = (int) Math.round(itanincom * (ground-yI) + xI); // "ending"x at ground level
			            buffer.drawLine(xI, yI, tx, ground);
			     }
	                }
		   }
              }
          }

          // draw girl

	  buffer.drawImage(woman, 5, 100, this);

          // instructions

          if (doHints) {
                // The countdown falls by one on each paint, and the hints are still drawn on the
                // paint that turns them off.
                hintCountdown--;

		if (hintCountdown < 0)  {   // turn off hint display
                     doHints = false;
		}

		buffer.setColor(Color.yellow);
 
                if (multidropMode.getState()) {
	  	  	buffer.drawString((String) labels.get("dragdrops"), 30, 320);

                } else {
		  	buffer.drawString((String) labels.get("dragsun"), 370, 90);  
		  	buffer.drawString((String) labels.get("draggirl"), 300, 320);  
		}
          }

          // The finished frame is copied to the screen in one call, and then the buffer's Graphics
          // is released.
          screen.drawImage(buf,0,0,this);
          buffer.dispose();
     }

    /** doraylines()
     *
     *  helper function to draw rays; the last segment is extended to the ground or the right edge.
     *
     */
 
     void doraylines(Graphics twb, double[] dr) {

         // on exit, the last two values xe and ye are set to the last point

	 int xi;
	 double x2=0.0, y2=0.0;
	 int drl = dr.length;

	 double theta, c;
	 double nx, ny, slope = 0.0;

         // ddr is one more than the number of points. Each point is converted to polar form,
         // scaled by rad/rayFactor, rotated by angle and placed around (xorigin, yorigin).
         int ddr = (drl / 2) + 1;
         xe = ye = 0;

	 for (xi=1; xi < ddr; xi++) {

             // absolute coords

	     theta = Math.atan2(dr[2*xi-2], dr[2*xi-1]);
             c = Math.sqrt( (dr[2*xi-2]*dr[2*xi-2]) + (dr[2*xi-1]*dr[2*xi-1]) ) / rayFactor;  // pick radius and scale
	     nx = xorigin - c * rad * Math.cos(theta+angle);
	     ny = yorigin + c * rad * Math.sin(theta+angle); 
             xb = (int) Math.round(nx);  
	     yb = (int) Math.round(ny);  
             // xe and ye take the previous point, which is still (0, 0) on the first pass, so
             // nothing is joined to the first point.
             xe = (int) Math.round(x2);  
	     ye = (int) Math.round(y2);  
	     // An array with only two points gives a ddr of 3, so it draws no segments and no
	     // extension.
	     if ((xi != 1) && (ddr>3)) {   // skip the segment from the initial origin
		     twb.drawLine(xb, yb, xe, ye);  
	     }
	     // Slope of the latest segment, used to extend the last segment below.
	     slope = (y2-ny) / (x2-nx);
	     xe = xb;
	     ye = yb;
	     x2 = nx;
	     y2 = ny;
	 }

         if (ddr>3)  {
		 // Extend ray to ground or right edge

		 double bx = x2 + (ground-y2)/slope;   // extend ray to bottom level

	         // The last segment is extended along its slope to the ground line if it meets the
	         // ground between xorigin and 600. Otherwise it is extended to x 600.
	         if (((bx < 600) && (bx > xorigin)))  {
	     		 twb.drawLine(xb, yb, (int) Math.round(bx), ground);   // extend ray to ground level
                 } else {
	     		 int by = (int) Math.round((600.0-x2)*slope + y2);   // extend ray to right edge
		 	 twb.drawLine(xb, yb,  600, by);
	         }   
	 }
    }

}
