package unnamed;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Class responsable to loop over all the color codes in an image and return a list of representative colors.
 */
final class ColorQuantizer {

	/**
	 * Reversed subtraction puts the largest volume first. Volumes are at most 32768, so the
	 * subtraction cannot overflow.
	 */
	private static final Comparator<ColorBox> volumeComparator = new Comparator<ColorBox>(){
		@Override
		public int compare(ColorBox lhs, ColorBox rhs){
			return rhs.getVolume() - lhs.getVolume();
		}
	};

	/**
	 * List of color swatches.
	 */
	final List<Palette.Swatch> swatches;

	/**
	 * Occurrences of each quantized color code over the full image.
	 */
	final int[] histogram;

	/**
	 * Contains all the distinct color codes left after filtering.
	 */
	final int[] colors;

	/**
	 * The filters applied to each color; a color rejected by any filter is dropped.
	 */
	final Palette.Filter[] filters;

	/*Pre-Allocated buffer for ColorUtils.toComponents(int, float[])*/
	private final float[] hsvBuffer = new float[3];

	/**
	 * Constructor of this class that provides the image's pixels, along with the max color amount to process.
	 * @param pixelsPos the image's pixel colors; each entry is replaced by its quantized color.
	 * @param maxColorCount an integer, representing the color amount to return back.
	 * @param filters the filters responsables for ruling out colors we don't want.
	 */
	ColorQuantizer(int[] pixelsPos, int maxColorCount, Palette.Filter[] filters){

		this.filters = filters;
		// 2^15 = 32768 slots, one for each color with 5 bits per channel.
		this.histogram = new int[1 << ( 5 * 3 )];
		
		//generate an histogram for each pixel offset from image
		for(int i=0; i < pixelsPos.length; i++){
			// Overwrites the caller's pixel array with the 15-bit quantized codes.
			int quantizedColor = quantizeFromRgb888(pixelsPos[i]);
			pixelsPos[i] = quantizedColor;
			histogram[quantizedColor]++;
		}
		
		//drop colors rejected by the filters and count the distinct colors left
		int distinctColorCount = 0;
		for(int i=0; i<this.histogram.length; i++){
			// shouldIgnoreColor returns true when some filter rejects the color, so rejected
			// colors are zeroed before counting.
			if(this.histogram[i] > 0 && this.shouldIgnoreColor(i)){
				histogram[i] = 0;
			}
			if(this.histogram[i] > 0){
				distinctColorCount++;
			}
		}
		
		//generate a fast access buffer for colors available
		colors = new int[distinctColorCount];
		int colorIndex = 0;
		for(int i=0; i<this.histogram.length; i++){
			if(this.histogram[i] > 0){
				// Filled in ascending code order, so each color appears exactly once.
				colors[colorIndex++] = i;
			}
		}

		// With few enough colors, each becomes its own swatch. Populations are raw pixel counts,
		// and no second filter pass is made.
		if (distinctColorCount <= maxColorCount) {
			// The image has fewer colors than the maximum requested, so just return the colors
			swatches = new ArrayList<>();
			for (int color : colors) {
				swatches.add(new Palette.Swatch(unpackToRgb(color), histogram[color]));
			}
		} else {
			// We need use quantization to reduce the number of colors
			swatches = quantizeTo(maxColorCount);
		}
	}

	private static int unpackToRgb(int color){
		return rgbFromComponents(getRed(color), getGreen(color), getBlue(color));
	}

	
	/**
	 * Creates an ARGB formatted color value out of the individual 5-bit RGB components.
	 * @param red an integer carrying this color's red component.
	 * @param green an integer carrying this color's green component.
	 * @param blue an integer carrying this color's blue component.
	 * @return non-transparent ARGB formatted int color.
	 */
	static int rgbFromComponents(int red, int green, int blue){
		// Color.rgb sets alpha to 255. Widening 5 to 8 bits shifts left by 3, so 31 maps to 248
		// and quantized white comes back as 248,248,248.
		return Color.rgb(scaleBits(red, 5, 8), scaleBits(green, 5, 8),
				scaleBits(blue, 5, 8));
	}

	/**
	 * A method responsable to apply the provided filters to a color.
	 * @param colorRgb8888 the color to check.
	 * @param alteredColor the color's components.
	 * @return true if any filter rejects the color, false otherwise.
	 */
	private boolean isAllowed(int colorRgb8888, float[] alteredColor){
		// Null or empty filters reject nothing.
		if(filters != null && filters.length > 0){
			for (int i = 0, count = filters.length; i < count; i++) {
				if(!filters[i].isAllowed(colorRgb8888, alteredColor)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A method responsable to check a given swatch against the color filters.
	 * @param swatch the swatch to check.
	 * @return true if any filter rejects the swatch, false otherwise.
	 */
	private boolean isAllowedSwatch(Palette.Swatch swatch){
		int colorRgb8888 = swatch.getRgb();
		float[] alteredColor = swatch.getHsl();
		return isAllowed(colorRgb8888, alteredColor);
	}

	/**
	 * Turns each box into its average color, leaving out those rejected by the filters.
	 * @param colorBoxes the boxes to convert.
	 * @return a list of swatches. 
	 */
	private List<Palette.Swatch> toSwatches(Collection<ColorBox> colorBoxes){
		final List<Palette.Swatch> swatches = new ArrayList<>(colorBoxes.size());
		for(ColorBox colorBox : colorBoxes){
			Palette.Swatch swatch = colorBox.getAverageColor();
			// A box's average color can be rejected even though each of its colors passed, so some
			// boxes yield no swatch.
			if(!isAllowedSwatch(swatch)){
				swatches.add(swatch);
			}
		}
		return swatches;
	}

	/**
	 * A method responsable to split the boxes until the queue holds {@code maxSize} boxes or no box can be split.
	 */
	private void splitBoxes(final PriorityQueue<ColorBox> colorBoxes, final int maxSize){
		// Each round takes the largest box and puts back two, growing the queue by one. It stops
		// at the first polled box that cannot split, without trying the smaller boxes behind it.
		while(colorBoxes.size() < maxSize){
			final ColorBox colorBox = colorBoxes.poll();
			if(colorBox != null && colorBox.canSplit()){
				// split the box, and offer the result back to queue
				colorBoxes.offer(colorBox.split());
				// offer the box back
				colorBoxes.offer(colorBox);
			} else {
				// if we get here then there are no more boxes to split, so return
				return;
			}
		}
	}

	/**
	 * Swaps the channels of the colors between {@code dividPoint} and {@code endPoint} so that the given
	 * component becomes the most significant one; applying it twice restores the original order.
	 * @param colors the color list to alter in place.
	 * @param component the component to move up: -3 red, -2 green, -1 blue.
	 * @param dividPoint the first index to alter.
	 * @param endPoint the last index to alter.
	 */
	static void reorderChannels(int[] colors, int component, int dividPoint, int endPoint){
		// Colors are packed red<<10 | green<<5 | blue. -1 swaps red and blue, -2 swaps red and
		// green, and -3 leaves the order as is, so each call is its own inverse. Green case:
		// r=1,g=2,b=3 becomes 2<<10 | 1<<5 | 3. Other values change nothing.
		switch(component){
			case -1:
				// [BLUE]
				while(dividPoint <= endPoint){
					int pixel = colors[dividPoint];
					int reordered = getBlue(pixel) << ( 5 * 2 ) | getGreen(pixel) << ( 5 ) | getRed(pixel);
					colors[dividPoint++] = reordered;
				}
				break;
			case -2:
				// GREEN
				while(dividPoint <= endPoint){
					int pixel = colors[dividPoint];
					int reordered = getGreen(pixel) << ( 5 * 2 ) | getRed(pixel) << ( 5 ) | getBlue(pixel);
					colors[dividPoint++] = reordered;
				}
				break;
			case -3: // RED
				while(dividPoint <= endPoint){
					int pixel = colors[dividPoint];
					int reordered = getRed(pixel) << ( 5 * 2 ) | getGreen(pixel) << ( 5 ) | getBlue(pixel);
					colors[dividPoint++] = reordered;
				}
				break;
		}
	}

	/**
	 * A method responsable to scale the bit-representation of a given color component from one bit width
	 * to another.
	 * @param colorComponent an integer representing the color component.
	 * @param currentWidth the actual width carried by the color component.
	 * @param targetWidth the target width to bit shift.
	 * @return new bit-shifted integer.
	 */
	private static int scaleBits(int colorComponent, int currentWidth, int targetWidth) {

		// Narrowing 8 to 5 bits shifts right by 3, so 255 becomes 31 and 200 becomes 25. The mask
		// drops bits shifted past the target width.
		return ((targetWidth > currentWidth) //
						? colorComponent << ( targetWidth - currentWidth ) //
						: colorComponent >> ( currentWidth - targetWidth )
				)//
						& ( ( 1 << targetWidth ) - 1 ); // keep data within the target width
	}

	/**
	 * Generate a list of the most prominent swatches.
	 * @param maxColorCount the utmost amount of desired color swatches.
	 * @return the generated swatches.
	 */
	private List<Palette.Swatch> quantizeTo(int maxColorCount){

		//boxes ordered by volume, largest first
		final PriorityQueue<ColorBox> pq = new PriorityQueue<>(maxColorCount, volumeComparator);

		//use a ColorBox object to store all the various color samples
		ColorBox colorBox = new ColorBox(0, this.colors.length-1);
		pq.offer(colorBox);

		//split the boxes until maxColorCount boxes are reached
		splitBoxes(pq, maxColorCount);

		//return only the colors that comply to the filters
		return toSwatches(pq);
	}

	/**
	 * A box holding the colors between two indices of {@link ColorQuantizer#colors}.
	 */
	private class ColorBox {

		/**
		 * First index of this box inside the colors array.
		 */
		private int lowerIndex;
		/**
		 * Last index of this box inside the colors array.
		 */
		private int upperIndex;
		/**
		 * Overall population carried by this {@link ColorBox}, subject to change when deviating.
		 */
		private int population;

		//minimum, and maximum red values held by this ColorBox instance.
		private int minRed, maxRed;
		//minimum, and maximum green values held by this ColorBox instance.
		private int minGreen, maxGreen;
		//minimum, and maximum blue values held by this ColorBox instance.
		private int minBlue, maxBlue;

		/**
		 * Default constructor of this class. It takes a slice of the colors array and computes its bounds.
		 * @param lowerIndex an {@link Integer} as lower boundary for this ColorBox.
		 * @param upperIndex an {@link Integer} as upper boundary for this ColorBox.
		 */
		ColorBox(int lowerIndex, int upperIndex){
			this.lowerIndex = lowerIndex;
			this.upperIndex = upperIndex;
			this.fitBox();
		}

		/**
		 * Get the size carried by this ColorBox.
		 * @return an {@link Integer} as current ColorBox size.
		 */
		final int getIndexCount(){
			// Both bounds are inclusive, so a box with lowerIndex == upperIndex holds one color.
			return this.upperIndex + 1 - this.lowerIndex;
		}

		/**
		 * Find the average color, along with all the population that participated in it.
		 * @return a swatch as this ColorBox average color.
		 */
		final Palette.Swatch getAverageColor(){

			final int[] colors = ColorQuantizer.this.colors;
			final int[] hColors = ColorQuantizer.this.histogram;
			int redSum = 0, greenSum = 0, blueSum = 0, totalPopulation = 0;

			for(int i = this.lowerIndex; i <= this.upperIndex; i++){
				int color = colors[i];
				int colorPopulation = hColors[color];
				// Every color in the array has a histogram count above 0, so totalPopulation is
				// never 0. The sums stay within int while 31 × pixel count fits.
				totalPopulation += colorPopulation;
				redSum += colorPopulation * getRed(color);
				greenSum += colorPopulation * getGreen(color);
				blueSum += colorPopulation * getBlue(color);
			}

			int redMean = Math.round(redSum / (float)totalPopulation);
			int greenMean = Math.round(greenSum / (float)totalPopulation);
			int blueMean = Math.round(blueSum / (float)totalPopulation);

			return new Palette.Swatch(rgbFromComponents(redMean, greenMean, blueMean), totalPopulation);
		}

		/**
		 * Divide this ColorBox into its two divisions.
		 * @return ColorBox as a split of this {@link ColorBox}.
		 */
		final ColorBox split(){
			if(!canSplit()){
				throw new IllegalStateException("Can not split a box with only 1 color");
			}
			
			final int splitCount = findSplitPoint();

			// The new box takes splitPoint+1..upperIndex and this box keeps
			// lowerIndex..splitPoint; both have their bounds recomputed.
			final ColorBox newBox = new ColorBox(splitCount + 1, upperIndex);

			this.upperIndex = splitCount;

			this.fitBox();

			return newBox;
		}

		/**
		 * The largest color component, red, green, or blue, in term of range, will be the basis for the split.
		 * @return -3 for red, -2 for green, -1 for blue.
		 */
		final int getLongestAxis(){
			final int redLength = this.maxRed - this.minRed;
			final int greenLength = this.maxGreen - this.minGreen;
			final int blueLength = this.maxBlue - this.minBlue;

			// Ties go to red, then green.
			if(redLength >= greenLength && redLength >= blueLength){
				return -3;//RED
			} else if (greenLength >= redLength && greenLength >= blueLength){
				return -2;//GREEN
			} else {
				return -1;//BLUE
			}
		}

		/**
		 * Recomputes the population and the minimum and maximum of each channel for this box.
		 */
		final void fitBox(){
			final int colors[] = ColorQuantizer.this.colors;
			final int hColors[] = ColorQuantizer.this.histogram;
			int population = 0, minRed, minGreen, minBlue, maxRed, maxGreen, maxBlue;

			// Starting at the extremes lets the first color set both min and max.
			minRed = minGreen = minBlue = Integer.MAX_VALUE;
			maxRed = maxGreen = maxBlue = Integer.MIN_VALUE;


			for(int i = lowerIndex; i <= upperIndex; i++){
				final int color = colors[i];
				population += hColors[color];

				final int red = getRed(color);
				final int green = getGreen(color);
				final int blue = getBlue(color);

				if(red > maxRed){
					maxRed = red;
				}
				if(red < minRed){
					minRed = red;
				}
				if(green > maxGreen){
					maxGreen = green;
				}
				if(green < minGreen){
					minGreen = green;
				}
				if(blue > maxBlue){
					maxBlue = blue;
				}
				if(blue < minBlue){
					minBlue = blue;
				}
			}

			this.minRed = minRed;
			this.minGreen = minGreen;
			this.minBlue = minBlue;
			this.maxRed = maxRed;
			this.maxGreen = maxGreen;
			this.maxBlue = maxBlue;
			this.population = population;

		}

		/**
		 * Sorts the box along its longest axis and finds the index at which half of its population is reached.
		 * @return the index to split this box at.
		 */
		final int findSplitPoint(){
			
			final int longestDimension = this.getLongestAxis();
			final int[] colors = ColorQuantizer.this.colors;
			final int[] hColors = ColorQuantizer.this.histogram;

			// We need to sort the colors in this box based on the longest color dimension.
			// As we can't use a Comparator to define the sort logic, we modify each color so that
			// its most significant is the desired color dimension
			reorderChannels(colors, longestDimension, lowerIndex, upperIndex);
			Arrays.sort(colors, lowerIndex, upperIndex + 1);
			reorderChannels(colors, longestDimension, lowerIndex, upperIndex);

			int position = 0;
			for(int i = lowerIndex; i <= upperIndex; i++){
				position += hColors[colors[i]];
				// Integer halving, so a population of 7 splits once the running count reaches 3.
				// Capping at upperIndex - 1 keeps the new box from being empty.
				if(position >= (population / 2)){
					return Math.min(upperIndex - 1, i);
				}
			}

			return lowerIndex;
		}

		/**
		 * Method responsable to check whether {@link ColorQuantizer.ColorBox} is allowed to split to another {@link ColorQuantizer.ColorBox}.
		 * @return true if {@link ColorQuantizer.ColorBox} is split-able, false otherwise.
		 */
		final boolean canSplit(){
			return this.getIndexCount() > 1;
		}

		/**
		 * Get the approximate ColorBox volume.
		 * @return an {@link Integer} as this ColorBox volume.
		 */
		final int getVolume(){
			// The +1 lets a channel with a single value count as width 1; the maximum is 32 × 32 ×
			// 32 = 32768.
			return (maxRed - minRed + 1) * (maxGreen - minGreen + 1) * (maxBlue - minBlue + 1);
		}

	}

	static int getBlue(int colorInt){
		// Blue occupies bits 0-4, green bits 5-9 and red bits 10-14.
		return colorInt & 0x1f;
	}

	static int getGreen(int colorInt) {
		return (colorInt >> 5) & 0x1f;
	}

	static int getRed(int colorInt) {
		return (colorInt >> 10) & 0x1f;
	}

	private static int quantizeFromRgb888(int colorRgb888){
		int r = scaleBits(Color.red(colorRgb888), 8, 5);
		int g = scaleBits(Color.green(colorRgb888), 8, 5);
		int b = scaleBits(Color.blue(colorRgb888), 8, 5);
		// Opaque pure red (255,0,0) becomes 31 << 10 = 31744.
		return r << (5 + 5) | g << 5 | b;
	}

	private boolean shouldIgnoreColor(int color) {
		int rgb = unpackToRgb(color);
		// The shared buffer is overwritten for every color, so a filter must not keep a reference
		// to it.
		ColorUtils.colorToHSL(rgb, this.hsvBuffer);
		return isAllowed(rgb, hsvBuffer);
	}

	List<Palette.Swatch> getSwatches(){
		return this.swatches;
	}

}
