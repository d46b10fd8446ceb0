/*
 * Turns a text stream of integers, one per line, into a series of grayscale GIF spectrogram
 * images. parse subtracts each line from a running value, maps the result through toValue256 to a
 * gray level, and buffers levels until one image's worth (imageWidth times height) is collected.
 * Then NoiseRemover optionally flattens runs, the levels are drawn column by column, and saveImage
 * writes the GIF either as a numbered file under exportPath or as an entry in a zip at exportPath.
 * Height, zippedFile and exportPath must be set before parse, and init must run again after height
 * changes.
 */
package org.fensafen.xucker.snack;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.collections.primitives.ArrayIntList;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.fensafen.xucker.rcp.ui.ProgressMonitor;

public class SpectrogramGifConverter extends AbstractParser{

	private ProgressMonitor progressMonitor;
	/**
	 * Cancellation is polled once every this many input lines, not on every line.
	 */
	private int perMonitorCancel=50;

	private int samplerate;
	private int height;
	// perSample is "how many ms need 512 plots"
	private double permillisecond;
	private boolean removeNoise=true;

	private PaletteData paletteData;

	int imageWidth=100;
	public static Log log=LogFactory.getLog(SpectrogramGifConverter.class);
	private boolean zippedFile=false;
	/**
	 * A directory that receives numbered GIF files, or, when zippedFile is true, the path of the
	 * zip file itself.
	 */
	private String exportPath;
	private ZipOutputStream zipout;
	private int k=5;

	private SpectrogramListener spectrogramListener;

	ArrayIntList blist;
	NoiseRemover noiseRemover;

	/**
	 * Index i maps to gray (i,i,i) except index 0, which is white so that padded pixels show as
	 * background; index 255 is also white, so cells that NoiseRemover sets to 255 look the same.
	 */
	private SpectrogramGifConverter(){
		RGB[] graycolors=new RGB[256];
		for(int i=0;i<256;i++)
			graycolors[i]=new RGB( i, i, i);
		// index 0 is drawn as white background
		graycolors[0]=new RGB( 255, 255, 255);
		paletteData=new PaletteData(graycolors);
	}

	public int getHeight() {
		return height;
	}
	/**
	 * サンプルの高さを設定
	 * プロットする高さ
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public double getPermillisecond() {
		return permillisecond;
	}

	/**
	 * サンプルの長さ
	 * @param permillisecond
	 */
	public void setPermillisecond(double permillisecond) {
		this.permillisecond = permillisecond;
	}

	public boolean isRemoveNoise() {
		return removeNoise;
	}
	/**
	 * ノイズを取るか？
	 * フィルター的な処理で10ラインをきめて
	 * 同じが続いたらそれをノイズとする
	 * @param removeNoise
	 */
	public void setRemoveNoise(boolean removeNoise) {
		this.removeNoise = removeNoise;
	}

	public int getSamplerate() {
		return samplerate;
	}
	/**
	 * サンプリングレート
	 * 44.1KHzなどのサンプリングレートを登録
	 * @param samplerate
	 */
	public void setSamplerate(int samplerate) {
		this.samplerate = samplerate;
	}

	/**
	 * Left-pads with zeros to k digits, so 7 becomes "00007"; numbers with k or more digits come
	 * back unchanged.
	 */
	public String toLabel(int index){
		String v =index+"";
		while(v.length()<k)
			v="0"+v;
		return v;
	}

	/**
	 * 
	 * d を度数として扱い、その絶対値の sin を 0 - 255 に変換する
	 * @param d value in degrees
	 */
	public static int toValue256(double d){
		if(d<0)d=d*-1;
		double r = Math.toRadians(d);
		// Worked example: d = -8 becomes 8 degrees, sin is about 0.139, times 1.1 about 0.153,
		// times 256 gives 39. Above about 65 degrees the product passes 255 and is capped, and
		// angles with a negative sine, such as 200, clamp to 0.
		double v1= Math.sin(r) * 1.1;
		return Math.max(0, Math.min(255,(int) (256 * v1)));
	}

	public SpectrogramGifConverter(int samplerate, int height, double permillisecond){
		this();
		this.samplerate = samplerate;
		this.height = height;
		this.permillisecond = permillisecond;
		init();
	}

	/**
	 * ノイズリムーバーの初期化
	 *
	 */
	public void init(){
		// The remover captures height now, so init must be called again if setHeight changes it
		// after construction.
		noiseRemover=new NoiseRemover(height);
	}

	public Object parse(Reader read)throws IOException{
		blist=new ArrayIntList();
		long spSize=0;

		if(zippedFile){
			// exportPath must name the zip file here; entry names are written in Shift_JIS.
			zipout=new ZipOutputStream(new File(exportPath));
			zipout.setEncoding("SJIS");
			zipout.setLevel(ZipOutputStream.STORED);
		}

		int index=0;
		BufferedReader reader=new BufferedReader(read);
		String line;
		int prev=0,v;
		int perpixel=imageWidth * height;
		ImageData imageData=new ImageData(imageWidth,
										  height,
										  8,paletteData);
		while((line=reader.readLine()) != null){
			v=Integer.parseInt(line);
			prev-=v;
			blist.add(toValue256(prev));
			if(progressMonitor!=null){
				// A cancel closes the reader and any open zip and returns null, without saving the
				// partial image or notifying the listener.
				if(index % perMonitorCancel ==0 ){
					if(progressMonitor.isCanceled()){
						log.trace("parse-canceled");
						reader.close();
						if(zipout!=null){
							zipout.close();
							zipout=null;
						}
						return null;
					}
				}
			}
			index++;
			spSize++;
			if(index == perpixel){
				int[] rawint = blist.toArray();
				if(removeNoise)noiseRemover.removeNoize(rawint);
				for(int i=0;i<rawint.length;i++)
					imageData.setPixel(i / height, (height-1) - (i % height), rawint[i]);
				saveImage(imageData);
				index=0;
				blist=new ArrayIntList();
			}
		}
		reader.close();

		// The last, partly filled image is padded with level 0 (white). The same ImageData is
		// reused, so the padding also overwrites pixels left from the previous image.
		if(blist.size() >0 ){
			int[] rawint = blist.toArray();
			if(removeNoise)noiseRemover.removeNoize(rawint);
			for(int i=0;i < perpixel ; i++)
				if(i < rawint.length)
					imageData.setPixel(i / height, (height -1) - (i % height), rawint[i]);
				else
					imageData.setPixel(i / height, (height -1) - (i % height), 0);
			saveImage(imageData);
		}

		// In zip mode the listener is told once, with the zip path, after the zip is closed.
		if(zipout!=null){
			zipout.close();
			zipout=null;
			if(spectrogramListener!=null)
				spectrogramListener.imageSaved(exportPath);
		}
		log.trace("spectrogram-length="+(spSize / 512) );
		if(spSize>0)
			return new Integer( (int)(spSize /512) );
		return new Integer(0);
	}

	ImageLoader loader=new ImageLoader();
	/**
	 * Names the GIF from imageIndex through toLabel, then advances imageIndex and reports one unit
	 * of progress. parse does not reset imageIndex, so a later call on the same object continues
	 * the numbering.
	 */
	public void saveImage(ImageData imgData) throws IOException{
		loader.data=new ImageData[]{ imgData };
		String label=toLabel(imageIndex);
		if(!zippedFile){
			String path=exportPath+File.separator+label+".gif";
			loader.save( path ,SWT.IMAGE_GIF);
			log.trace("gif-image-save:"+path);
			if(spectrogramListener!=null)
				spectrogramListener.imageSaved(path);
		}else{
			ZipEntry entry=new ZipEntry(label+".gif");
			// A write error ends the parse, which passes it on to the caller.
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			BufferedOutputStream buffer=new BufferedOutputStream(bout,10240);
			log.info("createEntry:"+entry);
			zipout.putNextEntry( entry );
			loader.save( buffer ,SWT.IMAGE_GIF);
			// The flush moves bytes still held in the 10240-byte buffer into bout; without it the
			// entry could receive a truncated GIF.
			buffer.flush();
			zipout.write(bout.toByteArray());
			zipout.closeEntry();
		}
		imageIndex++;
		if(progressMonitor !=null)
			progressMonitor.worked( 1 );
	}
	int imageIndex;

	public byte toSignedByte(int v){
		byte r=(byte)v;
		if( r > Byte.MAX_VALUE)r-=256;
		return r;
	}

	/**
	 * 各列で近い値が続く箇所をノイズとして 255 で塗りつぶす
	 */
	public static class NoiseRemover{
		private int sampleHeight;

		public NoiseRemover(int sampleheight) {
			this.sampleHeight=sampleheight;
		}

		/**
		 * Scans each full column of sampleHeight values in array order, keeping the previous nine
		 * values in last, with last[0] newest and all zeros at the start of each column. When a
		 * nonzero value is within 2 of last[0] and each neighbouring pair in last differs by at
		 * most 2, that value and the nine cells before it are set to 255 and the history is
		 * cleared. Values past the last full column are left unchanged.
		 */
		private void removeNoize(int[] values){
			int vsize=10;
			int x = values.length / sampleHeight;
			for(int i=0;i<x;i++){
				int[] last=new int[vsize -1];
				for(int j=0;j<sampleHeight;j++){
					int v=values[i * sampleHeight + j];
					if(v!=0){
						if(isNear(v,last)){
							for(int k=0;k<last.length+1;k++)
								values[i * sampleHeight +j -k]=255;
							setInit(0,last);
						}else{
							setLast(v,last);
						}
					}else{
						setLast(v,last);
					}
				}
			}
		}

		private boolean near(int a,int b){
			int ch=2;
			if( Math.abs(a-b) <= ch )
				return true;
			return false;
		}
		private boolean isNear(int v ,int[] array){
			for(int i=array.length-1;i>0;i--)
				if( !near( array[i] , array[i-1] ) )return false;
			return near(array[0],v);
		}
		private void setInit(int value, int[] array){
			for(int i=0;i<array.length;i++)
				array[i]=value;
		}
		private void setLast(int v, int[] array){
			for(int i=array.length-1;i>0;i--)
				array[i]=array[i-1];
			array[0]=v;
		}
	}

	public ProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public void setProgressMonitor(ProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public boolean isZippedFile() {
		return zippedFile;
	}

	public void setZippedFile(boolean zippedFile) {
		this.zippedFile = zippedFile;
	}

	public SpectrogramListener getSpectrogramListener() {
		return spectrogramListener;
	}
	/**
	 * 得られた画像についての通知を受け取る
	 * リスナー。ZipならZip画像はそこよりも先にsaveされる
	 * このリスナーが呼ばれるのはzipが完成したあと。
	 * ZIP EntryがZipになってるのでZipから読み込むときは
	 * それを考慮すること
	 * @param spectrogramListener
	 */
	public void setSpectrogramListener(SpectrogramListener spectrogramListener) {
		this.spectrogramListener = spectrogramListener;
	}

}
