/*
 * Describes a 1024 by 1024 texture atlas layout. Each Sprite entry names a pixel rectangle and the
 * drawable resource it lives in, and its ordinal identifies it when a texture handle is requested.
 * The shape entries come from one image, and the icon entries are spread over ten further images.
 */
package com.allarix.wp.gl;

import com.allarix.lightgridlib.R;

/**
 * Holds only constants and the Sprite enum, and nothing here loads images.
 */
public class SpriteSheet {
    /**
     * Atlas dimensions in pixels. The rectangles below fit within them, with the farthest edge at
     * 694 + 325 = 1019.
     */
    public static final float w = 1024;
    public static final float h = 1024; 
    
    /*
     * Ordinals are used as texture ids, so the order of the entries must stay
     * stable.
     */
    public enum Sprite {
        /**
         * Within each image the rectangles sit at x or y offsets of 0, 347 and 694, leaving a
         * 22-pixel gap after each 325-pixel cell. The smaller shapes start at 619 = 347 + 250 +
         * 22, after a 250-pixel cell.
         */
        squareout(0,0,325,325,R.drawable.images1),
        square(347,0,325,325,R.drawable.images1),
        hexagonout(694,0,325,325,R.drawable.images1),
        hexagon(0,347,325,325,R.drawable.images1),
        /**
         * The circle cells are 250 by 250, so getSpriteRatio gives 1.0 for them, as for the
         * 325-pixel squares.
         */
        circleout(0,694,250,250,R.drawable.images1),
        circle(347,347,250,250,R.drawable.images1),
        /**
         * The triangle cells are 216 by 187, which gives a ratio of about 1.155 from
         * getSpriteRatio.
         */
        triangle2out(619,347,216,187,R.drawable.images1),
        triangle2(347,619,216,187,R.drawable.images1),
        
        /**
         * Icon rectangles restart at (0, 0) in each image, so x, y and size repeat across entries,
         * and only res and the ordinal tell them apart.
         */
        sharedprefsiconwreath(0,0,325,325,R.drawable.icons1),
        sharedprefsiconturkey2(347,0,325,325,R.drawable.icons1),
        sharedprefsiconturkey1(694,0,325,325,R.drawable.icons1),
        sharedprefsicontree1(0,347,325,325,R.drawable.icons1),
        sharedprefsicontrain(0,694,325,325,R.drawable.icons1),
        sharedprefsicontophat(347,347,325,325,R.drawable.icons1),
        sharedprefsicontombstone(694,347,325,325,R.drawable.icons1),
        sharedprefsiconteddybear(347,694,325,325,R.drawable.icons1),
        sharedprefsiconsunglasses(694,694,325,325,R.drawable.icons1),
        
        /**
         * A full icon image holds a 3 by 3 grid of 325-pixel cells, nine distinct rectangles per
         * image.
         */
        sharedprefsiconsun(0,0,325,325,R.drawable.icons2),
        sharedprefsiconstocking(347,0,325,325,R.drawable.icons2),
        sharedprefsiconstiletto(694,0,325,325,R.drawable.icons2),
        sharedprefsiconstar3(0,347,325,325,R.drawable.icons2),
        sharedprefsiconstar2(0,694,325,325,R.drawable.icons2),
        sharedprefsiconspringtree(347,347,325,325,R.drawable.icons2),
        sharedprefsiconspider(694,347,325,325,R.drawable.icons2),
        sharedprefsiconsnowman1(347,694,325,325,R.drawable.icons2),
        sharedprefsiconsnowflake5(694,694,325,325,R.drawable.icons2),
        
        sharedprefsiconsnowflake4(0,0,325,325,R.drawable.icons3),
        sharedprefsiconsnowflake3(347,0,325,325,R.drawable.icons3),
        sharedprefsiconsnowflake2(694,0,325,325,R.drawable.icons3),
        sharedprefsiconsnowflake1(0,347,325,325,R.drawable.icons3),
        sharedprefsiconskullbones(0,694,325,325,R.drawable.icons3),
        sharedprefsiconseven(347,347,325,325,R.drawable.icons3),
        sharedprefsiconsantahat(694,347,325,325,R.drawable.icons3),
        sharedprefsiconsandal(347,694,325,325,R.drawable.icons3),
        sharedprefsiconrose(694,694,325,325,R.drawable.icons3),
        
        sharedprefsiconring(0,0,325,325,R.drawable.icons4),
        sharedprefsiconreindeer(347,0,325,325,R.drawable.icons4),
        sharedprefsiconrainbow(694,0,325,325,R.drawable.icons4),
        sharedprefsiconrabbitears(0,347,325,325,R.drawable.icons4),
        sharedprefsiconpurseb(0,694,325,325,R.drawable.icons4),
        sharedprefsiconpursea(347,347,325,325,R.drawable.icons4),
        sharedprefsiconpumpkin1(694,347,325,325,R.drawable.icons4),
        sharedprefsiconpresent1(347,694,325,325,R.drawable.icons4),
        sharedprefsiconpotofgold(694,694,325,325,R.drawable.icons4),
        
        sharedprefsiconpilgrim1(0,0,325,325,R.drawable.icons5),
        sharedprefsiconpalmtree(347,0,325,325,R.drawable.icons5),
        sharedprefsiconmoon(694,0,325,325,R.drawable.icons5),
        sharedprefsiconmitten(0,347,325,325,R.drawable.icons5),
        sharedprefsiconmartini(0,694,325,325,R.drawable.icons5),
        sharedprefsiconlove(347,347,325,325,R.drawable.icons5),
        sharedprefsiconlips(694,347,325,325,R.drawable.icons5),
        sharedprefsiconleaf4(347,694,325,325,R.drawable.icons5),
        sharedprefsiconleaf3(694,694,325,325,R.drawable.icons5),
        
        sharedprefsiconleaf2(0,0,325,325,R.drawable.icons6),
        sharedprefsiconleaf1(347,0,325,325,R.drawable.icons6),
        sharedprefsiconladybug(694,0,325,325,R.drawable.icons6),
        sharedprefsiconjellybean(0,347,325,325,R.drawable.icons6),
        sharedprefsiconhorseshoe(0,694,325,325,R.drawable.icons6),
        sharedprefsiconheart1(347,347,325,325,R.drawable.icons6),
        /**
         * Same rectangle and image as the entry above, so both draw the same pixels while keeping
         * separate ordinals.
         */
        sharedprefsiconheart2(347,347,325,325,R.drawable.icons6),
        sharedprefsicongrass(694,347,325,325,R.drawable.icons6),
        sharedprefsiconghost(347,694,325,325,R.drawable.icons6),
        sharedprefsicongbman(694,694,325,325,R.drawable.icons6),
        
        sharedprefsiconfourleafclover(0,0,325,325,R.drawable.icons7),
        sharedprefsiconfootballhelmet(347,0,325,325,R.drawable.icons7),
        sharedprefsiconfootball(694,0,325,325,R.drawable.icons7),
        sharedprefsiconflower2(0,347,325,325,R.drawable.icons7),
        sharedprefsiconflower1(0,694,325,325,R.drawable.icons7),
        sharedprefsiconfloppyears(347,347,325,325,R.drawable.icons7),
        sharedprefsiconflipflop(694,347,325,325,R.drawable.icons7),
        sharedprefsiconflash(347,694,325,325,R.drawable.icons7),
        sharedprefsiconendzone(694,694,325,325,R.drawable.icons7),
        
        sharedprefsiconelf(0,0,325,325,R.drawable.icons8),
        sharedprefsiconeggzigzag(347,0,325,325,R.drawable.icons8),
        sharedprefsiconeggswoop(694,0,325,325,R.drawable.icons8),
        sharedprefsiconeggstripes(0,347,325,325,R.drawable.icons8),
        sharedprefsiconegg(0,694,325,325,R.drawable.icons8),
        sharedprefsiconchockiss(347,347,325,325,R.drawable.icons8),
        sharedprefsiconchocbox(694,347,325,325,R.drawable.icons8),
        sharedprefsiconchampaign(347,694,325,325,R.drawable.icons8),
        sharedprefsiconcat(694,694,325,325,R.drawable.icons8),
        
        sharedprefsiconcandycane(0,0,325,325,R.drawable.icons9),
        sharedprefsiconbeachball(347,0,325,325,R.drawable.icons9),
        sharedprefsiconbat(694,0,325,325,R.drawable.icons9),
        sharedprefsiconbasket(0,347,325,325,R.drawable.icons9),
        sharedprefsiconbabybunny(0,694,325,325,R.drawable.icons9),
        sharedprefsiconbaby(347,347,325,325,R.drawable.icons9),
        sharedprefsiconapple1(694,347,325,325,R.drawable.icons9),
        sharedprefsiconangel(347,694,325,325,R.drawable.icons9),
        sharedprefsiconandy(694,694,325,325,R.drawable.icons9),
        /**
         * Shares its rectangle and image with the entry above.
         */
        sharedprefsiconandyrandom(694,694,325,325,R.drawable.icons9),
        
        /**
         * The last image holds only two entries, both in its first row.
         */
        sharedprefsiconacorn(0,0,325,325,R.drawable.icons10),
        sharedprefsicon2011(347,0,325,325,R.drawable.icons10);

        /**
         * These fields are package-private and are set only by the constructor. TexturedQuad reads
         * them when it requests a texture.
         */
        int x;
        int y;
        int width;
        int height;
        /**
         * Android drawable resource id of the image that contains the rectangle.
         */
        int res;

        /**
         * Stores the rectangle as given, with no bounds check against w and h.
         */
        Sprite(int x, int y, int width, int height,
                final int resource) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            res = resource;
        }
    }
}
