/*
 * Robolectric tests of HighLightView and EnAdapter, built directly on a bare Activity instead of
 * through an app screen. colourOf finds the first occurrence of a word in the highlighted text. It
 * returns the colour of a ForegroundColorSpan that covers exactly that word, or 0 when there is
 * none.
 */
package com.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The controls and adapters that no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class ViewTest
{
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static int colourOf(Spanned code, String word)
	{
		int start = code.toString().indexOf(word);
		for (ForegroundColorSpan span : code.getSpans(start, start + word.length(), ForegroundColorSpan.class))
			if (code.getSpanStart(span) == start && code.getSpanEnd(span) == start + word.length()) return span.getForegroundColor();
		return 0;
	}

	@Test
	public void highLightViewColoursKeywordsTypesLiteralsAndStrings()
	{
		HighLightView view = new HighLightView(activity, Robolectric.buildAttributeSet().build());
		// The sample holds one word of each kind that is checked, plus the method name go, which
		// must stay uncoloured.
		view.setCode("public void go() { String s = \"hi\"; while (ok) n = 42; boolean b = true; }");
		Spanned code = (Spanned) ((TextView) view.findViewById(R.id.ViewHighLightHighView1)).getText();
		assertEquals(0xFFC678DD, colourOf(code, "public"));
		assertEquals(0xFFC678DD, colourOf(code, "while"));
		// The type String takes the same colour as the keywords.
		assertEquals(0xFFC678DD, colourOf(code, "String"));
		assertEquals(0xFF669900, colourOf(code, "\"hi\""));
		assertEquals(0xFF96C178, colourOf(code, "42"));
		assertEquals(0xFF50A5B1, colourOf(code, "true"));
		assertEquals(0, colourOf(code, "go"));
	}

	@Test
	public void enAdapterShowsEachExpressionInARecycledRow()
	{
		EnAdapter adapter = new EnAdapter(activity, Arrays.asList(new Expression(R.drawable.ic_launcher), new Expression(R.drawable.picture_error)));
		ListView parent = new ListView(activity);
		View row = adapter.getView(0, null, parent);
		ImageView face = (ImageView) row.findViewById(R.id.expressionitemImageView1);
		assertSame(activity.getDrawable(R.drawable.ic_launcher).getConstantState(), face.getDrawable().getConstantState());
		// Passing the first row back as convertView must return that same view, now showing the
		// second drawable.
		assertSame(row, adapter.getView(1, row, parent));
		assertSame(activity.getDrawable(R.drawable.picture_error).getConstantState(), face.getDrawable().getConstantState());
	}
}
