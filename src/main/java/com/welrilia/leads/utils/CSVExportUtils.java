package com.welrilia.leads.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSVExportUtils {

    /**
     * Writes a header row of the fields, then one row per record with its values of those fields
     * ("" where it has none), to fileName in external storage, where a mail app can attach it.
     */
    public static File exportDB(List<JSONObject> records, List<String> fields, String fileName)
            throws IOException, JSONException {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writeRow(writer, fields);
            for (JSONObject record : records) {
                List<String> values = new ArrayList<>();
                for (String field : fields) {
                    values.add(record.has(field) ? record.getString(field) : "");
                }
                writeRow(writer, values);
            }
        }
        return file;
    }

    /**
     * Every value is quoted, with inner quotes doubled, so commas and line breaks in notes stay
     * inside their cell.
     */
    private static void writeRow(Writer writer, List<String> values) throws IOException {
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                writer.write(',');
            }
            writer.write('"' + values.get(i).replace("\"", "\"\"") + '"');
        }
        writer.write("\r\n");
    }
}
