// Stand-in for the image loader fork's ImageServiceOptions: an image to be found by a photo service.
package com.nostra13.universalimageloader.image;

public interface ImageServiceOptions
{
	String getUri();
}
