/*
 * Plays wav/beep.wav from the classpath: main opens it as an AudioInputStream, and __loadClip
 * plays it through a Clip, blocking until the sound ends.
 */
package anne.debug;

import anne.ANNE;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class soundtest {
    public static void main(String[] args) throws Exception {



            try (InputStream fs =  ANNE.class.getClassLoader().getResourceAsStream("wav/beep.wav");
                AudioInputStream inviteAudioStream = AudioSystem.getAudioInputStream(new java.io.BufferedInputStream(fs))) {

                __loadClip(inviteAudioStream);

            }
            catch(UnsupportedAudioFileException | IOException e) {
                e.printStackTrace();
            }
        }

        /* Loads in the sound from AudioInputStream and Plays it. */
        static void __loadClip(AudioInputStream ais) {
            try (Clip clip = AudioSystem.getClip()) {

                try {
                    clip.open(ais);
                    clip.setMicrosecondPosition(0);
                    clip.start();
                    // start returns at once, so the thread sleeps for the clip's length, converted
                    // from microseconds to milliseconds (250,000 µs → 250 ms); leaving the try
                    // block then closes the clip.
                    Thread.sleep(clip.getMicrosecondLength() / 1000);
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (LineUnavailableException e) {
                e.printStackTrace();
            }
        }
    }
