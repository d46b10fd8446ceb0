/*
 * Turns text that mixes languages into speech, either played live or written to audio files, with
 * at most one background worker thread at a time. A splitter cuts the text into typed pieces. For
 * each piece, the first registered player whose available check accepts it plays or writes it and
 * becomes currentPlayer, so cancel can reach it. The workers Play, Write and MultiWrite share the
 * outer object's playing and stopping flags, and cancel sets stopping, which each worker checks
 * before every piece. Listeners hear start, then finish or cancel. Written output is first
 * rendered to temporary WAV files, then mixed, and converted when the target is not WAV, by
 * mixFile using the plugin's export preferences.
 */
package org.fensafen.xucker.speech.multi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.AudioSetting;
import org.fensafen.xucker.rcp.speech.AudioConverterBuilder;
import org.fensafen.xucker.rcp.speech.AudioUtils;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

/**
 * 多种语言话语类
 * @see org.fensafen.xucker.speech.multi.MultiTypeTextPlayer
 */
public class MultiTypeTextSpeech {
	/**
	 * 播放器列表
	 */
	List playerList = new ArrayList();
	/**
	 * 文本分割器
	 */
	private MultiTypeTextSplitter spliter;
	/**
	 * 播放状况
	 */
	boolean playing;
	/**
	 *  取消状态
	 */
	boolean stopping;
	
	/**
	 * 当前播放器
	 */
	MultiTypeTextPlayer currentPlayer;
	/**
	 * 当前工作线程
	 */
	Thread worker;
	
	/**
	 * 添加播放器
	 */
	public void addPlayer(MultiTypeTextPlayer player){
		// The order of addition is the order workers try players in, so an earlier player wins
		// when several accept the same piece.
		playerList.add(player);
	}
	/**
	 * 移除播放器
	 */
	public void removePlayer(MultiTypeTextPlayer player){
		playerList.remove(player);		
	}
	/**
	 * 获得当前播放器
	 * @return 当前播放器，没有则返回null
	 */
	public MultiTypeTextPlayer getCurrentPlayer() {
		return currentPlayer;
	}
	public void setCurrentPlayer(MultiTypeTextPlayer currentPlayer) {
		this.currentPlayer = currentPlayer;
	}
	/**
	 * 获得正在播放状态
	 */
	public boolean isPlaying() {
		return playing;
	}
	/** 
	 * 设置播放状态
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	/**
	 * 获得文本分割器
	 */
	public MultiTypeTextSplitter getSpliter() {
		return spliter;
	}
	/**
	 * 设置文本分割器
	 */
	public void setSpliter(MultiTypeTextSplitter splitter) {
		this.spliter = splitter;
	}
	/**
	 * 获得是否正在取消
	 */
	public boolean isStopping() {
		return stopping;
	}
	/**
	 * 设置是否正在取消
	 */
	public void setStopping(boolean stopping) {
		this.stopping = stopping;
	}
	/**
	 * 监听列表
	 */
	List listenerList = new ArrayList();
	/**
	 * The static block fills this by class name when it is null, and a failed lookup becomes a
	 * NoClassDefFoundError during class initialization.
	 */
	static Class loggerClass;
	/**
	 * 日志
	 */
	public static Log log;
	static {
		Class clazz = loggerClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("org.fensafen.xucker.speech.multi.MultiTypeTextSpeech");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			loggerClass = clazz;
		}
		log = LogFactory.getLog(clazz);	
	}
	/**
	 * 构造函数
	 */
	public MultiTypeTextSpeech() {
		super();
	}
	/**
	 * 添加监听
	 */
	public void addMultiTypeSpeechListener(MultiTypeTextSpeechListener listener) {
		listenerList.add(listener);
	}
	/**
	 * 删除监听
	 */
	public void removeMultiTypeSpeechListener(
			MultiTypeTextSpeechListener listener) {
		listenerList.remove(listener);
	}
	/**
	 * Synchronized with both write methods, so two callers cannot both pass the idle check and
	 * start two workers.
	 */
	public synchronized boolean play(String text){
		// A call while a run is active is ignored; false tells the caller so.
		if(playing == false && (worker == null || !worker.isAlive())){
			Play play = new Play(this,text);
			worker = play;
			play.start();
			return true;
		}
		return false;
	}
	/**
	 * Reads the outer object's spliter and playerList only when the thread runs, so setSpliter
	 * must have been called before play.
	 */
	public static class Play extends Thread{
		/**
		 * 说的文本
		 */
		private String text;
		final MultiTypeTextSpeech speech;
		public Play(MultiTypeTextSpeech speech,String text) {
			this.speech = speech;
			this.text = text;
		}
		/**
		 * 进行播放
		 */
		public void run() {
			log.trace("play:" + text);
			// 重置取消
			speech.stopping = false;
			// 播放中
			speech.playing = true;
			// 发出开始消息
			speech.fireStart();
			// 分割文本
			MultiTypeText[] texts = speech.spliter.split(text);
			// 获得播放器
			MultiTypeTextPlayer[] players = (MultiTypeTextPlayer[]) speech.playerList
					.toArray(new MultiTypeTextPlayer[speech.playerList.size()]);
			// 挨个播放
			for (int i = 0; i < texts.length; i++) {
				// 判断中断
				if (speech.stopping == true) {
					// stopping is checked only between pieces; the piece in progress is ended by
					// cancel through currentPlayer.cancel. This path returns without fireFinish.
					speech.fireCancel();
					return;
				}

				// 判断播放器
				for (int j = 0; j < players.length; j++) {
					// Players were copied to an array before the loop, so list changes during a
					// run apply only to the next run; a piece no player accepts is skipped without
					// notice.
					if (players[j].available(texts[i])) {
						// 设置当前播放器
						speech.currentPlayer = players[j];
						// 播放
						players[j].play(texts[i]);
						// The break keeps one piece from being played by more than one player.
						break;
					}
				}
			}
			// 播放结束
			speech.playing = false;
			// 发出结束消息
			speech.fireFinish();
		}
	}
	/**
	 * 播放写入线程类 
	 */
	public static class Write extends Thread{
		/**
		 * 说的文本
		 */
		private String text;
		/**
		 * 被写出的文件
		 */
		private File file;
		final MultiTypeTextSpeech speech;
		public Write(MultiTypeTextSpeech speech,File file,String text) {
			this.speech = speech;
			this.text = text;
			this.file = file;
		}
		/**
		 * 进行写入
		 */
		public void run() {
			log.trace("write");
			log.trace("file:" + file.getAbsolutePath());
			// 重置取消
			speech.stopping = false;
			// 播放中
			speech.playing = true;
			// 发出开始消息
			speech.fireStart();
			// 分割文本
			MultiTypeText[] texts = speech.spliter.split(text);
			// 获得播放器
			MultiTypeTextPlayer[] players = (MultiTypeTextPlayer[]) speech.playerList
					.toArray(new MultiTypeTextPlayer[speech.playerList.size()]);
			//　生成输出文件列表
			List writeFileList = new ArrayList();
			// 挨个写入
			for (int i = 0; i < texts.length; i++) {
				// 判断中断
				if (speech.stopping == true) {
					// On cancel, the temporary files made so far are deleted and the target file
					// is not written.
					speech.fireCancel();
					// 删除所有文件
					File[] files = (File[]) writeFileList.toArray(new File[writeFileList.size()]);
					for (int k = 0; k < files.length; k++) {
						files[k].delete();
					}
					// 播放结束
					speech.playing = false;
					return;
				}

				// 判断播放器
				for (int j = 0; j < players.length; j++) {
					if (players[j].available(texts[i])) {
						// 设置当前播放器
						speech.currentPlayer = players[j];
						// 播放
						try {
							// 创建临时文件
							File f = File.createTempFile("speech", ".wav");
							// 输出到临时文件
							players[j].write(texts[i], f);
							// 写入列表
							writeFileList.add(f);
						} catch (IOException e) {
							// A piece whose temporary file or write fails is only printed and left
							// out, and the remaining pieces are still mixed.
							e.printStackTrace();
						}
						break;
					}
				}
			}
			// 生成输出文件
			File[] files = (File[]) writeFileList.toArray(new File[writeFileList.size()]);
			// 混成一个文件
			boolean written = false;
			// The finally deletes every temporary file and clears playing even if mixFile throws
			// an unchecked exception, and it runs before any listener is told.
			try {
				written = speech.mixFile(file, files);
			} finally {
				for (int k = 0; k < files.length; k++) {
					files[k].delete();
				}
				// 播放结束
				speech.playing = false;
			}
			// 发出结束消息. An output file that could not be made is reported as a cancel.
			if (written) {
				speech.fireFinish();
			} else {
				speech.fireCancel();
			}
		}
	}
	/**
	 * 获得输出格式
	 * @return 输出格式
	 */
	public AudioFormat getExportPCMAudioFileFormat(){
		// These defaults (16-bit, 2 channels, 44100 Hz) are replaced only by a positive preference
		// value. JFace's getInt returns 0 for an unset key, so an unset key keeps its default.
		int samplebit = 16;
		int channel   = 2;
		int samplerate = 44100;
		
		// The export.type preference selects the per-type keys, e.g. type MP3 reads
		// export.mp3.samplebit; the type must not be null, since toLowerCase is called on it.
		IPreferenceStore store = SpeechPlugin.getDefault().getPreferenceStore();
		// 获得压缩格式
		String type = store.getString("export." + "type");
		// 获得格式
		store = SpeechPlugin.getDefault().getPreferenceStore();
		// 获得量化位
		int tmpsamplebit = store.getInt("export." + type.toLowerCase() + ".samplebit");
		if(tmpsamplebit > 0){
			samplebit = tmpsamplebit;
		}
		// 获得频道
		int tmpchannel = store.getInt("export." + type.toLowerCase() + ".channel");
		if(tmpchannel > 0){
			channel = tmpchannel;
		}
		// 获得采样率
		int tmpsamplerate = store.getInt("export." + type.toLowerCase() + ".samplerate");
		if(tmpsamplerate > 0){
			samplerate = tmpsamplerate;
		}
		// 读取音质（PCM格式中不使用）
		store.getInt("export." + type.toLowerCase() + ".quality");
		
		boolean signed = true;  //符号
		// 8bit的时候signed必须为false
		if(samplebit == 8){
			signed = false;
		}
		// The last argument, false, makes the samples little-endian, the byte order WAVE PCM uses.
		AudioFormat format = new AudioFormat(samplerate, samplebit,  channel, signed, false);
		return format;
	}
	
	/**
	 * 获得输出设置
	 * @return 输出设置
	 */
	public AudioSetting getExportAudioSetting(String type){
		// Uses the same defaults and the same positive-only override as the PCM format, plus a
		// quality that defaults to 50. From mixFile, type is the output file's extension, so these
		// keys follow the file name rather than the export.type preference.
		int samplebit = 16;
		int channel   = 2;
		int samplerate = 44100;
		int quality = 50;
		// 获得格式
		IPreferenceStore store = SpeechPlugin.getDefault().getPreferenceStore();
		// 获得量化位
		int tmpsamplebit = store.getInt("export." + type.toLowerCase() + ".samplebit");
		if(tmpsamplebit > 0){
			samplebit = tmpsamplebit;
		}
		// 获得频道
		int tmpchannel = store.getInt("export." + type.toLowerCase() + ".channel");
		if(tmpchannel > 0){
			channel = tmpchannel;
		}
		// 获得采样率
		int tmpsamplerate = store.getInt("export." + type.toLowerCase() + ".samplerate");
		if(tmpsamplerate > 0){
			samplerate = tmpsamplerate;
		}
		// 获得质量
		int tmpquality = store.getInt("export." + type.toLowerCase() + ".quality");
		if(tmpquality > 0){
			quality = tmpquality;
		}

		AudioSetting setting = new AudioSetting();
		setting.setSamplerate(samplerate);
		setting.setChannel(channel);
		setting.setSamplebit(samplebit);
		setting.setQuality(quality);
		return setting;
	}
	
	/**
	 * 播放多个写入线程类 
	 */
	public static class MultiWrite extends Thread{
		/**
		 * 写入的文本
		 */
		private String[] texts;
		/**
		 * 被写出的文件
		 */
		private File[] files;
		final MultiTypeTextSpeech speech;
		public MultiWrite(MultiTypeTextSpeech speech,File[] files,String[] texts) {
			this.speech = speech;
			this.texts = texts;
			this.files = files;
			// 判断长度是否一致
			if(texts.length != files.length){
				// A length mismatch is only logged. run writes only as many texts as there are
				// files, and extra texts or files are ignored.
				log.warn("valid length");
			}
		}
		/**
		 * 进行写入
		 */
		public void run() {
			log.trace("multi-write");
			// 重置取消
			speech.stopping = false;
			// 播放中
			speech.playing = true;
			// 发出开始消息
			speech.fireStart();
			// Starts true and is ANDed with each file's result, so one failed mix ends the batch
			// in a cancel even when later files succeed.
			boolean written = true;
			// Output file n is built from texts[n] alone. A cancel during file n stops the whole
			// batch, and the files already finished are left in place.
			for(int n = 0;n < texts.length && n < files.length;n++){
				// 获得文件
				File file = files[n];
				// 获得文本
				String text = texts[n];
				log.trace("file:" + file.getAbsolutePath());
				// 分割文本
				MultiTypeText[] talk = speech.spliter.split(text);
				// 获得播放器
				MultiTypeTextPlayer[] players = (MultiTypeTextPlayer[]) speech.playerList
						.toArray(new MultiTypeTextPlayer[speech.playerList.size()]);
				//　生成输出文件列表
				List writeFileList = new ArrayList();
				// 挨个写入
				for (int i = 0; i < talk.length; i++) {
					// 判断中断
					if (speech.stopping == true) {
						speech.fireCancel();
						// 删除所有文件
						File[] delfiles = (File[]) writeFileList.toArray(new File[writeFileList.size()]);
						for (int k = 0; k < delfiles.length; k++) {
							delfiles[k].delete();
						}
						// 播放结束
						speech.playing = false;
						return;
					}

					// 判断播放器
					for (int j = 0; j < players.length; j++) {
						if (players[j].available(talk[i])) {
							// 设置当前播放器
							speech.currentPlayer = players[j];
							// 播放
							try {
								// 创建临时文件
								File f = File.createTempFile("speech", ".wav");
								// 输出到临时文件
								players[j].write(talk[i], f);
								// 写入列表
								writeFileList.add(f);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
				// 生成输出文件
				File[] outfiles = (File[]) writeFileList.toArray(new File[writeFileList.size()]);
				// 混成一个文件
				written &= speech.mixFile(file, outfiles);
				// mixFile reports checked IO failures through its return value, so this cleanup
				// runs whether a file succeeded or failed.
				for (int k = 0; k < outfiles.length; k++) {
					outfiles[k].delete();
				}
			}
			// 播放结束
			speech.playing = false;
			// 发出结束消息. A cancel when any output file could not be made.
			if (written) {
				speech.fireFinish();
			} else {
				speech.fireCancel();
			}
		}
	}
	
	
	/**
	 * 输出混合文件
	 * @param outfile 输出文件
	 * @param infiles 输入文件列表
	 * @return whether the output file was written
	 */
	public boolean mixFile(File outfile,File[] infiles){
		// An unsupported-format error or an IOException is printed and turns into false, and so
		// does a missing converter; true means the target was written.
		try{
			// 获得类型
			String type = SpeechPlugin.getDefault().getPreferenceStore().getString("export." + "type");
			// 获得输出格式
			AudioFormat format = getExportPCMAudioFileFormat();
			log.trace("exportAudio-pcm:" + format);
			log.trace("type:" + type);
			// 如果是wave文件可以直接输出
			if(isWaveFile(outfile)){
				AudioUtils.mixFile(outfile,infiles,AudioFileFormat.Type.WAVE,format);	
				return true;
			}
			// wave以外的文件需要压缩
			else{
				File tmpfile  = new File("out.wav");
				// 根据输出文件获得转换器
				AudioConverter concert = AudioConverterBuilder.getConvert(tmpfile,outfile);

				if(concert != null){
					String ext = org.fensafen.xucker.rcp.audio.AudioUtils.getExtension(outfile);
					
					// 获得输出设置
					AudioSetting exportSetting = getExportAudioSetting(ext);
					// 设置为空时发出警告
					if(exportSetting == null){
						log.warn("exportSetting is null:" + ext);
					}
					log.trace("export-setting:" + exportSetting);
					
					// 首先混合成wave文件
					tmpfile = File.createTempFile("out", ".wav");
					try {
						log.trace("mix-tmp:" + tmpfile.getAbsolutePath());
						AudioUtils.mixFile(tmpfile,infiles,AudioFileFormat.Type.WAVE,format);

						// 转换为输出格式
						log.trace("convert:" + concert);
						log.trace("output:" + outfile);
						// Reads the temporary WAV and writes outfile using the setting for the
						// output file's extension.
						concert.convert(tmpfile,outfile,exportSetting,null);
						return true;
					} finally {
						// 删除临时文件
						tmpfile.delete();
					}
				}
				else{
					log.warn("not found supported file");
				}
			}
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 判断是否为wave文件
	 * @return wave文件则为true
	 */
	private boolean isWaveFile(File file){
		// Example: Speech.WAV matches and speech.wav.mp3 does not; only the end of the name is
		// checked, not the file's content.
		return file.getName().toLowerCase().endsWith(".wav");
	}
	/**
	 * 获得写入
	 * @param file 被输出的文件
	 * @param text 文本
	 * @throws IOException
	 */
	public synchronized void write(File file,String text) throws IOException{
		// Uses the same idle guard as play, but a refused call is not reported to the caller.
		if(playing == false && (worker == null || !worker.isAlive())){
			Write write = new Write(this,file,text);
			worker = write;
			write.start();
		}
	}
	/**
	 * 获得写入
	 * @param files 被输出的多个文件
	 * @param texts 多个文本
	 * @throws IOException
	 */
	public synchronized void write(File[] files,String[] texts) throws IOException{
		// Starts one MultiWrite worker for the whole batch under the same guard, so a refused
		// batch writes none of its files.
		if(playing == false && (worker == null || !worker.isAlive())){
			MultiWrite write = new MultiWrite(this,files,texts);
			worker = write;
			write.start();
		}
	}
	
	/**
	 * 取消播放
	 */
	public void cancel(){
		// Not synchronized; it sets the flag that workers read between pieces and stops the player
		// on the current piece. playing is cleared at once, but a new run starts only after the
		// old thread has also ended, because the start methods check isAlive.
		stopping = true;
		// 如果正在播放
		if(currentPlayer != null){
			currentPlayer.cancel();
		}
		// 不播放状态
		playing = false;
	}	
	/**
	 * 发出取消的消息
	 */
	public void fireCancel() {
		// Listeners are copied into an array under this object's lock and notified after it is
		// released, so callbacks run without holding the lock that play and write take.
		MultiTypeTextSpeechListener[] listener = null;
		synchronized (this) {
			listener = (MultiTypeTextSpeechListener[]) listenerList
					.toArray(new MultiTypeTextSpeechListener[listenerList
							.size()]);
		}
		for (int i = 0; i < listener.length; i++) {
			listener[i].cancel();
		}
	}

	/**
	 * 发出播放开始的消息
	 */
	public void fireStart() {
		// Called on the worker thread before the split, so listeners run on that thread, not on
		// the caller of play or write.
		MultiTypeTextSpeechListener[] listener = null;
		synchronized (this) {
			listener = (MultiTypeTextSpeechListener[]) listenerList
					.toArray(new MultiTypeTextSpeechListener[listenerList
							.size()]);
		}
		for (int i = 0; i < listener.length; i++) {
			listener[i].playStart();
		}
	}

	/**
	 * 发出播放完了的消息
	 */
	public void fireFinish() {
		// Reached after Play handles every piece without a cancel, or after Write and MultiWrite
		// mix successfully.
		MultiTypeTextSpeechListener[] listener = null;
		synchronized (this) {
			listener = (MultiTypeTextSpeechListener[]) listenerList
					.toArray(new MultiTypeTextSpeechListener[listenerList
							.size()]);
		}
		for (int i = 0; i < listener.length; i++) {
			listener[i].playFinish();
		}
	}
}
