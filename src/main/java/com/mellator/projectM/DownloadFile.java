package com.mellator.projectM;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the preset archive and extracts it.
 */
class DownloadFile extends AsyncTask<String, Integer, String> {

  private final MainActivity activity;

  DownloadFile(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Resolves an entry name against the extract folder using canonical paths. Any entry that lands
   * outside the folder, for example through "../", throws instead of being written.
   */
  private static File resolveEntry(String strExtractPath, String strEntryName) throws IOException {
    File base = new File(strExtractPath + File.separator).getCanonicalFile();
    File target = new File(strExtractPath + File.separator + strEntryName).getCanonicalFile();
    String basePath = base.getPath();
    // Adds the separator so that a sibling such as "presets2" does not pass a prefix check against
    // "presets".
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
      throw new IOException("Zip entry outside extract folder: " + strEntryName);
    }
    return target;
  }

/**
 * Extracts every entry of the archive under the extract path. Missing parent folders are created,
 * and existing files are overwritten.
 */
public void processZipFile( String strBinaryPath, String strExtractPath ) throws Exception
    {
        ZipFile zipFile = null;
        try {
           int iProg = 0;
          zipFile = new ZipFile( strBinaryPath );

           int iTotal = zipFile.size();
           Enumeration<? extends ZipEntry> enumZipEntry = zipFile.entries();
           while ( enumZipEntry.hasMoreElements() )
           {
              ZipEntry zipMediaEntry = enumZipEntry.nextElement();
              if ( zipMediaEntry.isDirectory() )
              {
                 resolveEntry(strExtractPath, zipMediaEntry.getName()).mkdirs();
                 continue;
              }

              BufferedInputStream bisMediaFile = null;
              FileOutputStream fosMediaFile = null;
              BufferedOutputStream bosMediaFile = null;
              try
              {
                 File fileTarget = resolveEntry(strExtractPath, zipMediaEntry.getName());
                  // Entries may come before their directory entry, or have none at all, so parent
                  // folders are created here.
                  fileTarget.getParentFile().mkdirs();
                 bisMediaFile = new BufferedInputStream( zipFile.getInputStream( zipMediaEntry ) );
                 fosMediaFile = new FileOutputStream(fileTarget);
                 bosMediaFile = new BufferedOutputStream(fosMediaFile);
                 int counter = 0;
                 byte[] btTemp = new byte[2048];
                 while ( (counter = bisMediaFile.read(btTemp, 0, btTemp.length)) != -1 )
                 {
                    // Always write to offset 0.
                    bosMediaFile.write( btTemp, 0, counter );
                 }
              }
              finally {
                 // Flushing before close makes sure the buffered tail of each file reaches disk
                 // even when the read loop stops on an exception. Both streams are closed even
                 // when the flush fails.
                 try {
                    if ( bosMediaFile != null ) {
                       try {
                          bosMediaFile.flush();
                       } finally {
                          bosMediaFile.close();
                       }
                    }
                 } finally {
                    if ( bisMediaFile != null )
                       bisMediaFile.close();
                 }
              }
              iProg++;
              // Extraction fills the upper half of the progress range.
              publishProgress(50+((iProg*50)/iTotal));
           }
        }
        finally {
           if ( zipFile != null )
           zipFile.close();
        }
     }

   /**
    * Returns null on success. A failure is logged and returns a message, which onPostExecute
    * shows after closing the dialog.
    */
   @Override
   protected String doInBackground(String... _url) {

    int count;

    try {
      URL url = new URL(_url[0]);
      URLConnection conexion = url.openConnection();
      conexion.connect();
      // The computed percentage relies on this length. If the server sends no length, the value is
      // -1, and no download progress is shown.
      int lenghtOfFile = conexion.getContentLength();
      File file = new File(PrjmRenderer.getPresetZipFilename());

      InputStream input = new BufferedInputStream(url.openStream());
      OutputStream output = new FileOutputStream(file);
      // Closed in finally, so a failed read or write leaves no stream open.
      try {
        byte data[] = new byte[1024];

        long total = 0;

        while ((count = input.read(data)) != -1) {

          total += count;
  // publishing the progress....
          if (lenghtOfFile > 0) publishProgress((int) (total * 49 / lenghtOfFile)); // Download fills the lower half.
          output.write(data, 0, count);
        }

        output.flush();
      } finally {
        output.close();
        input.close();
      }

      // 50 marks the switch from download to extraction and changes the dialog title.
      publishProgress(50);

      processZipFile(PrjmRenderer.getPresetZipFilename(), PrjmRenderer.getPresetFolder());

      // 101 is outside the 0..100 progress range. It works as a completion signal that triggers
      // the restart.
      publishProgress(101);

      return null;

    } catch (Exception e) {
      Log.e("projectM", e.toString(), e);
    }
    return "Preset download failed.";
  }

  @Override
  protected void onPostExecute(String error) {
    // A failure closes the dialog and tells the user.
    if (error != null) {
      activity.dialog.dismiss();
      Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onProgressUpdate(Integer... args) {
    // Restarts the activity so that it starts up again with the newly extracted presets.
    if (args[0] ==101)
    {
      activity.dialog.setTitle("Restarting...");
      activity.dialog.dismiss();
      activity.finish();
      Intent intent = new Intent(activity, MainActivity.class);
      activity.startActivity(intent);
    } else if (args[0] >= 50){
      activity.dialog.setTitle("Extracting Presets...");
    } else if (args[0] == 0){
      activity.dialog.setTitle("Downloading Presets...");
    }
    activity.mProgressDialog.setProgress(args[0]);

  }
}
