package Shared;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * This class manages, changing the Brightness of images on button hover
 *
 * 
 */

public class ImageBrightness{
    
    public ImageBrightness(){}
    
    /** To Increase Brightness of the label's image **/
    public void increaseImageBrightness(JLabel logo, BufferedImage logoSource, boolean isMac, boolean isLower){
        // On Mac a single scale and offset apply to the colour bands only. For example, 100
        // becomes 100 * 1.5 + 20 = 170 when isLower is true. Results are clipped at 255.
        if(isMac){
            float offsets = 20f;
                          
            float scaleFactor = 1.0f;
            
            if(isLower)
                scaleFactor = 1.5f;
            
            RescaleOp rop = new RescaleOp(scaleFactor, offsets, null);
                          
            BufferedImage filterlogoSource = rop.filter(logoSource, null);
            logo.setIcon(new ImageIcon(filterlogoSource)); //Changing the Brightness of the Image
        }else{
            // One value per colour band: alpha, where the image has it, is left as it is.
            float[] scales = {1.7f, 1.7f, 1.7f};

            float[] offsets = {0.0f, 0.0f, 0.0f};

            RescaleOp rop = new RescaleOp(scales, offsets, null);
                          
            BufferedImage filterlogoSource = rop.filter(logoSource, null);
                                            
              logo.setIcon(new ImageIcon(filterlogoSource)); //Changing the Brightness of the Image
        }
    }
    
    /** To restore the normal Brightness of the label's image **/
    public void decreaseImageBrightness(JLabel logo, BufferedImage logoSource){
        // Shows the unfiltered source again, so repeated hovers never compound the brightening.
        logo.setIcon(new ImageIcon(logoSource)); // Show the Image as normal brightness
    }
}
