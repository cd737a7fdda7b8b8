package com.belritix.designstudiolib.parsers.XML.alert;

import com.belritix.designstudiolib.model.AlertLog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

/**
 * Parser pour la réponse du web service.
 * Analyse la balise "return" de la réponse.
 */
public class GetAlertLogObjectListParser extends MultipleReturnParser<AlertLog> {

    /**
     * Extrait de la balise "return" toutes les valeurs pour les stocker dans un objet de type {@link AlertLog}.
     * @param parser l'objet de type {@link XmlPullParser} qui va parcourir l'ensemble du fichier XML.
     * @return renvoie l'objet créé avec les données de la balise "return".
     * @throws XmlPullParserException
     * @throws IOException
     * @see MultipleReturnParser#readElement(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public AlertLog readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        AlertLog alerte = new AlertLog();

        // Cette boucle permet de parcourir l'ensemble des balises du fichier XML.
        while ((parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return"))) {

            // The outer loop only advances through the else branch. After a simple value, the next
            // pass steps past its text. After a date, the next pass steps past the closing "date"
            // tag.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                parser.next();

                if (tagName.equals("date")) {
                    String year = null;
                    String month = null;
                    String dayInMonth = null;
                    String hour = null;
                    String minute = null;
                    String second = null;
                    // Any part that is absent or empty stays null and is formatted below as the
                    // text "null", which makes the parse fail.
                    String milliSecond = null;

                    // Cette boucle permet de parcourir l'ensemble des balises du fichier XML correspondant à la date.
                    while ((parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("date"))) {

                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            String name = parser.getName();
                            parser.next();

                            if (name.equals("dayInMonth")) {
                                dayInMonth = parser.getText();

                            } else if (name.equals("GMTOffsetInMinute")) {
                                // TODO : Effectuer le traitement en fonction de l'utilité de l'attribut GMTOffsetInMinute.
                                parser.getText();

                            } else if (name.equals("hour")) {
                                hour = parser.getText();

                            } else if (name.equals("milliSecond")) {
                                milliSecond = parser.getText();

                            } else if (name.equals("minute")) {
                                minute = parser.getText();

                            } else if (name.equals("month")) {
                                month = parser.getText();

                            } else if (name.equals("second")) {
                                second = parser.getText();

                            } else if (name.equals("year")) {
                                year = parser.getText();
                            }
                        } else {
                            parser.next();
                        }
                    }

                    // %1s to %7s set a minimum width of 1, not argument indexes, so the arguments
                    // are taken in order and nothing is padded. A ParseException leaves the date
                    // unset, and reading continues with the other fields.
                    try {
                        // Convertis la date reçue en format String de la forme "yyyy-MMM-dd HH:mm:ss".
                        String dateString = String.format("%1s-%2s-%3s %4s:%5s:%6s.%7s", year, month,
                                dayInMonth, hour, minute, second, milliSecond);
                        // The pattern stops at seconds. parse() reads from the start of the string
                        // and ignores the trailing milliseconds. The month is read as a US English
                        // abbreviation, and the time is taken in the default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US);
                        Date date = sdf.parse(dateString);
                        alerte.setDate(date);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }

                } else if (tagName.equals("label")) {
                    alerte.setLabel(parser.getText());

                } else if (tagName.equals("log_key")) {
                    // Only ParseException is caught. A non-numeric log_key, or a type text that
                    // matches no AlertLogType constant, throws out of readElement.
                    alerte.setLogKey(Integer.parseInt(parser.getText()));

                } else if (tagName.equals("message")) {
                    alerte.setMessage(parser.getText());

                } else if (tagName.equals("type")) {
                    alerte.setType(AlertLog.AlertLogType.valueOf(parser.getText()));
                }
            } else {
                parser.next();
            }

        }

        return alerte;
    }
}
