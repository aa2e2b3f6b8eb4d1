lexer grammar ShellScriptLexer;

tokens {
	PRAGMA, COMMENT, STRING_SQ, KEYWORD, ATTR_NAME_VARIABLE, ATTR_NAME_ASSIGN, STRING_DQ_OPEN, STRING_ANSI,
	STRING_HEREDOC_START, STRING_HEREDOC, LITERAL, PUNCTUATION, IDENTIFIER, WS, NEWLINE, ATTR_NAME_EXPANSION_OPEN,
	ATTR_NAME_SUBST_OPEN, ATTR_NAME_SUBST_CLOSE, STRING_BACKTICK, PUNCTUATION_ARITH, IDENTIFIER_ARITH,
	LITERAL_ARITH, STRING_DQ_TEXT, ATTR_NAME_DQ_VARIABLE, ATTR_NAME_DQ_EXPANSION_OPEN, STRING_DQ_CLOSE,
	STRING_DQ_ESCAPE, STRING_DQ_BACKTICK, STRING_PARAM_WORD, STRING_HEREDOC_END, ATTR_NAME_DQ_SUBST_OPEN,
	PUNCTUATION_PARAM, STRING_PARAM_SQ, STRING_PARAM_DQ, STRING_PARAM_ESCAPE, ATTR_NAME_PARAM,
	PUNCTUATION_ARITH_CLOSE, STRING_HERESTRING, ERROR
}

@members {
	private final java.util.ArrayDeque<Integer> substDepths = new java.util.ArrayDeque<>();
	private int parenDepth;
	private String heredocEnd;
	private boolean heredocTabs;
	private boolean heredocPending;
	private boolean paramStart;

	private boolean isAssignment() {
		return (_input.LA(1) == '=' || _input.LA(1) == '+' && _input.LA(2) == '=') && getText().matches("[a-zA-Z_][a-zA-Z_0-9]*");
	}

	private void openSubst() {
		substDepths.push(parenDepth);
		parenDepth = 0;
		pushMode(DEFAULT_MODE);
	}

	private void closeParen() {
		if (parenDepth > 0) {
			parenDepth--;
			setType(PUNCTUATION);
		}
		else if (!substDepths.isEmpty()) {
			parenDepth = substDepths.pop();
			popMode();
			setType(ATTR_NAME_SUBST_CLOSE);
		}
		else {
			setType(PUNCTUATION);
		}
	}

	private void startHeredoc() {
		String text = getText().substring(2);
		heredocTabs = text.startsWith("-");
		heredocEnd = text.replaceAll("[-\\s'\"\\\\]", "");
		heredocPending = true;
	}

	private void heredocLine() {
		String line = heredocTabs ? getText().replaceFirst("^\t+", "") : getText();
		if (line.equals(heredocEnd)) {
			setType(STRING_HEREDOC_END);
			popMode();
		}
		else {
			setType(STRING_HEREDOC);
		}
	}
}

Shebang : '#!' ~[\r\n]* {setType(_tokenStartCharIndex == 0 ? PRAGMA : COMMENT);};
Comment : '#' ~[\r\n]* -> type(COMMENT);
SingleQuoted : '\'' ~'\''* '\'' -> type(STRING_SQ);
AnsiQuoted : '$\'' (~['\\] | '\\' .)* '\'' -> type(STRING_ANSI);
DoubleQuoteOpen : '"' -> type(STRING_DQ_OPEN), pushMode(DQ);
Backtick : '`' (~[`\\] | '\\' .)* '`' -> type(STRING_BACKTICK);
HereString : '<<<' -> type(STRING_HERESTRING);
HeredocStart : '<<' '-'? [ \t]* ('\'' Name '\'' | '"' Name '"' | '\\'? Name) {startHeredoc();} -> type(STRING_HEREDOC_START);
ArithOpen : '$((' -> type(ATTR_NAME_EXPANSION_OPEN), pushMode(ARITH);
ArithCommand : '((' -> type(PUNCTUATION), pushMode(ARITH);
ParamOpen : '${' {paramStart = true;} -> type(ATTR_NAME_EXPANSION_OPEN), pushMode(PARAM);
SubstOpen : '$(' {openSubst();} -> type(ATTR_NAME_SUBST_OPEN);
Variable : '$' (Name | [0-9] | [@*#?$!\-]) -> type(ATTR_NAME_VARIABLE);
Keyword : ('if' | 'then' | 'else' | 'elif' | 'fi' | 'case' | 'esac' | 'for' | 'select' | 'while' | 'until' | 'do'
	| 'done' | 'in' | 'function' | 'time' | 'coproc' | 'return' | 'exit' | 'break' | 'continue' | 'local'
	| 'export' | 'readonly' | 'declare' | 'typeset' | 'unset' | 'shift' | 'source' | 'alias' | 'eval' | 'exec'
	| 'trap' | 'set' | 'echo' | 'printf' | 'read' | 'cd' | 'test' | 'let' | 'wait' | 'true' | 'false') -> type(KEYWORD);
Number : [0-9]+ -> type(LITERAL);
Word : WordChar+ {setType(isAssignment() ? ATTR_NAME_ASSIGN : IDENTIFIER);};
OpenParen : '(' {parenDepth++;} -> type(PUNCTUATION);
CloseParen : ')' {closeParen();};
Punctuation : [|&;<>{}[\]!=*?$\\] -> type(PUNCTUATION);
LineContinuation : '\\' ('\r'? '\n' | '\r') -> type(WS);
Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') {
	if (heredocPending) {
		heredocPending = false;
		pushMode(HEREDOC);
	}
} -> type(NEWLINE);
Error : . -> type(ERROR);

mode DQ;
DqClose : '"' -> type(STRING_DQ_CLOSE), popMode;
DqEscape : '\\' . -> type(STRING_DQ_ESCAPE);
DqArithOpen : '$((' -> type(ATTR_NAME_DQ_EXPANSION_OPEN), pushMode(ARITH);
DqParamOpen : '${' {paramStart = true;} -> type(ATTR_NAME_DQ_EXPANSION_OPEN), pushMode(PARAM);
DqSubstOpen : '$(' {openSubst();} -> type(ATTR_NAME_DQ_SUBST_OPEN);
DqVariable : '$' (Name | [0-9] | [@*#?$!\-]) -> type(ATTR_NAME_DQ_VARIABLE);
DqBacktick : '`' (~[`\\] | '\\' .)* '`' -> type(STRING_DQ_BACKTICK);
DqText : ~["\\$`]+ -> type(STRING_DQ_TEXT);
DqDollar : '$' -> type(STRING_DQ_TEXT);

mode PARAM;
ParamClose : '}' -> type(ATTR_NAME_PARAM), popMode;
ParamName : (Name | [0-9]+ | [@*?$!\-]) {paramStart}? {paramStart = false;} -> type(ATTR_NAME_PARAM);
ParamNested : '${' {paramStart = true;} -> type(ATTR_NAME_EXPANSION_OPEN), pushMode(PARAM);
ParamSubst : '$(' {openSubst();} -> type(ATTR_NAME_SUBST_OPEN);
ParamVariable : '$' (Name | [0-9] | [@*#?$!\-]) -> type(ATTR_NAME_VARIABLE);
ParamOperator : [#%:/^,@*!?=+\-[\]] {
	if (!paramStart || !(getText().equals("#") || getText().equals("!"))) {
		paramStart = false;
	}
} -> type(PUNCTUATION_PARAM);
ParamSingleQuoted : '\'' ~'\''* '\'' -> type(STRING_PARAM_SQ);
ParamDoubleQuoted : '"' (~["\\] | '\\' .)* '"' -> type(STRING_PARAM_DQ);
ParamEscape : '\\' . -> type(STRING_PARAM_ESCAPE);
ParamWord : ~[}$#%:/^,@*!?=+\-[\]'"\\]+ {paramStart = false;} -> type(STRING_PARAM_WORD);

mode ARITH;
ArithClose : '))' -> type(PUNCTUATION_ARITH_CLOSE), popMode;
ArithNumber : ('0' [xX] [0-9a-fA-F]+ | [0-9]+ ('#' [0-9a-zA-Z]+)?) -> type(LITERAL_ARITH);
ArithName : Name -> type(IDENTIFIER_ARITH);
ArithParamOpen : '${' {paramStart = true;} -> type(ATTR_NAME_EXPANSION_OPEN), pushMode(PARAM);
ArithVariable : '$' (Name | [0-9] | [@*#?$!\-]) -> type(ATTR_NAME_VARIABLE);
ArithOperator : [+\-*/%<>=!&|^~?:,()[\]] -> type(PUNCTUATION_ARITH);
ArithWs : [ \t\f\r\n]+ -> type(WS);
ArithError : . -> type(ERROR);

mode HEREDOC;
HeredocLine : ~[\r\n]+ {heredocLine();};
HeredocNewline : ('\r'? '\n' | '\r') -> type(NEWLINE);

fragment Name : [a-zA-Z_] [a-zA-Z_0-9]*;
fragment WordChar : ~[ \t\f\r\n|&;()<>{}[\]!=*?$"'`\\] | '\\' ~[\r\n];
