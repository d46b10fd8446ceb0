/*
 * Reads a text stream of integers, one per line, into a single Spectrogram object along with the
 * height, sample rate and per-sample setting. parse builds a running total by subtracting each
 * line and keeps every value in one array. It hands that array to the Spectrogram, then converts
 * it in place to 0 to 255 gray levels with toValue256 and optionally runs NoiseRemover over it. It
 * returns null if the progress monitor reports a cancel.
 */
package org.fensafen.xucker.snack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.collections.primitives.ArrayIntList;
import org.fensafen.xucker.rcp.ui.ProgressMonitor;

public class SpectrogramParser extends AbstractParser{

	private ProgressMonitor progressMonitor;
	private int perProgress=100;
	private int samplerate;
	private int height;
	// perSample is "how many ms need 512 plots"
	private int permillisecond;
	private boolean removeNoise=true;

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

	public int getPermillisecond() {
		return permillisecond;
	}
	/**
	 * サンプルの長さを ms を単位として設定
	 * @param permillisecond
	 */
	public void setPermillisecond(int permillisecond) {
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
	 * 
	 * d を度数として扱い、その絶対値の sin を 0 - 255 に変換する
	 * @param d value in degrees
	 */
	public static int toValue256(double d){
		if(d<0)d=d*-1;
		double r = Math.toRadians(d);
		double v1= Math.sin(r) * 1.1;
		return Math.max(0, Math.min(255,(int) (256 * v1)));

	}

	public SpectrogramParser(int samplerate, int height, int permillisecond){
		this.samplerate = samplerate;
		this.height = height;
		this.permillisecond = permillisecond;
	}

	public Object parse(Reader read)throws IOException{
		ArrayIntList blist=new ArrayIntList();
		Spectrogram spectrogram=new Spectrogram();
		spectrogram.setHeight(height);
		spectrogram.setSamplerate(samplerate);
		spectrogram.setPerSample(permillisecond);

		int index=0;
		int tmpPer=perProgress * height;
		BufferedReader reader=new BufferedReader(read);
		String line;
		int prev=0,v;
		while((line=reader.readLine()) != null){
			v=Integer.parseInt(line);
			prev-=v;
			blist.add(prev);
			if(progressMonitor!=null){
				if(index % tmpPer ==0 ){
					if(progressMonitor.isCanceled()){
						reader.close();
						return null;
					}
					progressMonitor.worked(perProgress);
				}
			}
			index++;
		}
		reader.close();
		int[] rawint = blist.toArray();
		// The array is handed over before conversion, and the loop below then rewrites this same
		// local array in place as gray levels.
		spectrogram.setRawInt(rawint);

		for(int i=0;i<rawint.length;i++)
			rawint[i]=toValue256(rawint[i]);
		
		if(removeNoise) new NoiseRemover(height).removeNoize(spectrogram.getRawInt() );

		return spectrogram;
	}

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
		 * The filter works within each full column of sampleHeight values. A nonzero value within
		 * 2 of the previous value, after nine history values that each differ by at most 2 from
		 * their neighbours, sets itself and the nine cells before it to 255 and clears the
		 * history.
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


}
