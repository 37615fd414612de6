package mod.mosquito.mc.client.audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Decodes .wav, .mp3 and .ogg files with javax.sound.sampled, whose MP3 and Vorbis readers the mod
 * jar carries.
 */
@Environment(EnvType.CLIENT)
public final class AudioDecoder {

    private AudioDecoder() {
    }

    /** Decodes a whole file to the voice chat format; a file that is not audio throws. */
    public static short[] decode(Path file) throws IOException, UnsupportedAudioFileException {
        try (AudioInputStream source = AudioSystem.getAudioInputStream(file.toFile())) {
            AudioFormat format = source.getFormat();
            // Interleaved signed 16-bit little-endian at the file's own rate and channel count;
            // AudioConversion then downmixes and resamples.
            AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16,
                    format.getChannels(), format.getChannels() * 2, format.getSampleRate(), false);
            try (AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm, source)) {
                ByteBuffer bytes = ByteBuffer.wrap(decoded.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
                short[] samples = new short[bytes.remaining() / 2];
                bytes.asShortBuffer().get(samples);
                return AudioConversion.toVoiceChatFormat(new PcmAudio(samples, format.getSampleRate(), format.getChannels()));
            }
        }
    }
}
