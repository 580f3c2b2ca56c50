/*
 * Run option that resolves a language and NLS language pair from the options map. It injects both
 * values as replacement tokens into each step's data source fetch context. The legend shows only
 * the NLS language. Parsing falls back to US and AMERICAN when the input lacks either value.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LanguageOption extends OutputRunOption
{
	private static final long serialVersionUID = -1928978709905995004L;

	private final LanguageInput mLanguageInput;

	public LanguageOption(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		mLanguageInput = LanguageInput.fromSerializable(pAllOptions.get(RunOptionEnum.LANGUAGE));
	}

	/**
	 * Serializable pair. fromSerializable accepts an existing instance or a map; for anything else
	 * it logs a warning and uses the default pair.
	 */
	public record LanguageInput(String language, String nlsLanguage) implements Serializable
	{
		private static final FlexLogger LOG = FlexLogger.getLogger(LanguageInput.class.getName());

		public static LanguageInput fromSerializable(final Serializable pObj)
		{
			String methodName = "fromSerializable";

			if (pObj instanceof LanguageInput) {
				return (LanguageInput)pObj;
			} else if (pObj instanceof Map<?, ?>) {
				Map<?, ?> mapObj = (Map<?, ?>)pObj;

				// The value and title keys are tried first, with Language and NLSLanguage as
				// fallbacks for empty entries; a non-String value under any of these keys makes
				// the cast throw ClassCastException.
				String language = (String)mapObj.get("value");
				String nlsLanguage = (String)mapObj.get("title");

				if (FlexCommonUtils.isEmpty(language))
					language = (String)mapObj.get("Language");

				if (FlexCommonUtils.isEmpty(nlsLanguage))
					nlsLanguage = (String)mapObj.get("NLSLanguage");

				// Both values must be non-empty; for example, a map with value set but no title or
				// NLSLanguage entry falls through to the default pair.
				if (FlexCommonUtils.isNotEmpty(language) && FlexCommonUtils.isNotEmpty(nlsLanguage)) {
					return new LanguageInput(language, nlsLanguage);
				}
			}

			LOG.logWarning(methodName, "The provided object {0} is required to have both \"value\" (language) and \"title\""
				+ " (nlsLanguage) attributes. Defaulting LanguageInput to US language and AMERICAN nlsLanguage.", FlexCommonUtils.toString(pObj));

			return new LanguageInput("US", "AMERICAN");
		}
	}

	@Override
	public void beforeStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep, final ModuleStepFetchContext pFetchContext,
		final CSSDataSource pEnvironment)
	{
		// Adds to the existing tokens and overwrites any entries with the same token keys; Map.of
		// throws on null values, so both language fields must be non-null here.
		pFetchContext.getReplacementTokens().putAll(Map.of(MetadataTokenKey.LANGUAGE.getReplacementToken(),
			MetadataTokenKey.LANGUAGE.toReplacementValue(mLanguageInput.language),
			MetadataTokenKey.NLS_LANGUAGE.getReplacementToken(),
			MetadataTokenKey.NLS_LANGUAGE.toReplacementValue(mLanguageInput.nlsLanguage)));
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		return List.of(new OutputLegendField("Language", new TextValue(mLanguageInput.nlsLanguage)));
	}
}
