lexer grammar CMakeLexer;

tokens {
	COMMENT_BRACKET, COMMENT_LINE, STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, ERROR
}

BracketComment : '#[' BracketBody -> type(COMMENT_BRACKET);
LineComment : '#' ~[\r\n]* -> type(COMMENT_LINE);
BracketArgument : '[' BracketBody -> type(STRING);
QuotedArgument : '"' (~["\\] | '\\' .)* '"' -> type(STRING);

VariableRef : ('$' ('ENV' | 'CACHE')? '{' ~[}\r\n]* '}' | '@' [a-zA-Z_0-9]+ '@') -> type(LITERAL);
Number : [0-9]+ ('.' [0-9]+)* -> type(LITERAL);

Keyword : ('if' | 'elseif' | 'else' | 'endif' | 'foreach' | 'endforeach' | 'while' | 'endwhile' | 'function'
	| 'endfunction' | 'macro' | 'endmacro' | 'return' | 'break' | 'continue' | 'set' | 'unset' | 'option'
	| 'project' | 'cmake_minimum_required' | 'add_executable' | 'add_library' | 'add_subdirectory'
	| 'target_link_libraries' | 'target_include_directories' | 'target_compile_definitions'
	| 'target_compile_options' | 'include' | 'include_directories' | 'find_package' | 'message' | 'install'
	| 'list' | 'string' | 'file' | 'configure_file' | 'add_custom_command' | 'add_custom_target'
	| 'add_definitions' | 'add_dependencies' | 'set_target_properties' | 'get_filename_component'
	| 'AND' | 'OR' | 'NOT' | 'STREQUAL' | 'EQUAL' | 'LESS' | 'GREATER' | 'MATCHES' | 'DEFINED' | 'EXISTS'
	| 'TRUE' | 'FALSE' | 'ON' | 'OFF' | 'PUBLIC' | 'PRIVATE' | 'INTERFACE' | 'REQUIRED' | 'STATUS'
	| 'FATAL_ERROR' | 'WARNING') -> type(KEYWORD);

Identifier : ~[ \t\f\r\n()#"\\$@[\]]+ -> type(IDENTIFIER);
Punctuation : [()$@[\]\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment BracketBody : '[' .*? ']]' | '=' BracketBody2;
fragment BracketBody2 : '[' .*? ']=]' | '=' '[' .*? ']==]';
