/*
 * Runs each job of the client once against a TTS server and prints what comes back:
 * java -cp CLASSPATH example/TtsExample.java IP PORT TEXT
 */
import com.eltanix.tts.client.PTTS;
import com.eltanix.tts.client.callback.LicCallback;
import com.eltanix.tts.client.callback.PTTSCallback;
import com.eltanix.tts.client.callback.ShowVideoNamesCallback;
import com.eltanix.tts.client.callback.SimpleJSONCallback;
import com.eltanix.tts.client.domain.LicResp;
import com.eltanix.tts.client.domain.PTTSErrResponse;
import com.eltanix.tts.client.domain.PTTSReqParam;
import com.eltanix.tts.client.domain.SimpleJSONResponse;
import com.eltanix.tts.client.domain.UploadFileParam;
import com.eltanix.tts.client.domain.VideoNamesResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TtsExample {
	public static void main(String[] args) throws Exception {
		String text = args[2];
		PTTS.init(args[0], Integer.parseInt(args[1]), "example");
		PTTS ptts = PTTS.getInstance();

		File wav = new File("example.wav");
		PTTSReqParam param = new PTTSReqParam();
		param.setText(text);
		try (FileOutputStream out = new FileOutputStream(wav)) {
			ptts.tts(param, new PTTSCallback() {
				@Override
				public boolean callback(byte[] bb) {
					try {
						out.write(bb);
						return true;
					} catch (IOException e) {
						return false;
					}
				}

				@Override
				public void errorCallback(PTTSErrResponse errorInfo) {
					System.out.println("tts failed: " + errorInfo);
				}

				@Override
				public void processCallback(long curDataSize, long curDataTime, long beginTime, long endTime, int beginIndex,
						int endIndex) {
					System.out.println("progress: " + curDataTime + " ms of audio reached \"" + text.substring(beginIndex, endIndex) + "\"");
				}

				@Override
				public void finishProcessCallback(long dataLen, long playTime) {
					System.out.println("finished: " + dataLen + " bytes, " + playTime + " ms");
				}
			});
		}
		Thread.sleep(500);
		System.out.println("tts: " + wav.length() + " bytes in " + wav);
		System.out.println("getVersion: " + ptts.getVersion());
		System.out.println("getConf(sample_rate): " + ptts.getConf("sample_rate"));
		ptts.showlic(new LicCallback() {
			@Override
			public void callback(LicResp response) {
				System.out.println("showlic: " + response);
			}
		});
		ShowVideoNamesCallback names = new ShowVideoNamesCallback() {
			@Override
			public void callback(VideoNamesResp response) {
				System.out.println("showVoideoNames: " + response);
			}
		};
		ptts.uploadVideo(new UploadFileParam(wav, "example"), printer("uploadVideo"));
		ptts.showVoideoNames(names);
		ptts.delVideo("example/" + wav.getName(), printer("delVideo"));
		ptts.showVoideoNames(names);
		ptts.destory();
	}

	static SimpleJSONCallback printer(String job) {
		return new SimpleJSONCallback() {
			@Override
			public void callback(SimpleJSONResponse response) {
				System.out.println(job + ": " + response);
			}
		};
	}
}
